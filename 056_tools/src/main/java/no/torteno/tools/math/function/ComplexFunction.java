package no.torteno.tools.math.function;

import org.apache.commons.math3.complex.Complex;

/**
 * Function of a complex variable.
 * @see Function1D
 * @see Function2D
 */
@FunctionalInterface
public interface ComplexFunction {
  /**
   * Single abstract method, so a method reference such as Complex::exp can implement it.
   */
  Complex eval(Complex z);

}
