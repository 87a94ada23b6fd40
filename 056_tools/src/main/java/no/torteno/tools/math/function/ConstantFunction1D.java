package no.torteno.tools.math.function;

/**
 * Constant function. Always returns the same value independent of the input value.
 */
public class ConstantFunction1D implements Function1D {
  private final double value;
  public ConstantFunction1D(double value) {
    this.value = value;
  }

  @Override
  public double eval(double x) {
    // The argument is ignored, so NaN or infinite x still returns the stored value.
    return value;
  }

}
