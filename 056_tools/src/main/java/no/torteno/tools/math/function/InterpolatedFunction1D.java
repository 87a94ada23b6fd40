package no.torteno.tools.math.function;

/**
 * A function that is evaluated by interpolation into a table of samples.
 */
public class InterpolatedFunction1D implements Function1D{
  private final double[] xs, ys;
  /**
   * Both arrays are kept by reference, so later changes to them change the function. They must
   * have equal, non-zero length.
   */
  public InterpolatedFunction1D(double[] xs, double[] ys) {
    if (xs.length != ys.length) {
      throw new IllegalArgumentException();
    }
    if (xs.length == 0) {
      throw new IllegalArgumentException();
    }
    this.xs = xs;
    this.ys = ys;
  }

  @Override
  public double eval(double x) {
    return no.torteno.tools.math.interpolation.Interpolation.interpolate(xs, ys, x);
  }
}
