package no.torteno.tools.math.function;

/**
 * Function of one real variable. Similar to {@link java.util.function.DoubleUnaryOperator#applyAsDouble(double)}.
 * @see Function2D
 * @see ComplexFunction
 */
@FunctionalInterface
public interface Function1D {
  /**
   * Single abstract method, so a lambda such as x -> x * x can implement it.
   */
  double eval(double x);

}
