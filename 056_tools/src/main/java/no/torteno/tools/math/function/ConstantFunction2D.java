package no.torteno.tools.math.function;

/**
 * Constant function. Always returns the same value independent of the input values.
 */
public class ConstantFunction2D implements Function2D {
  private final double value;

  public ConstantFunction2D(double value) {
    this.value = value;
  }

  @Override
  public double eval(double x, double y) {
    // Both arguments are ignored, so NaN inputs still return the stored value.
    return value;
  }

}
