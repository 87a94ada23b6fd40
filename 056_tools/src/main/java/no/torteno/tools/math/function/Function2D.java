package no.torteno.tools.math.function;

/**
 * Function of two real variables.
 * @see Function1D
 */
@FunctionalInterface
public interface Function2D {
  /**
   * Single abstract method, so a lambda such as (x, y) -> x + y fits.
   */
  double eval(double x, double y);

}
