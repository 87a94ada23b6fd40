package no.torteno.tools.math.function;

/**
 * Function that is defined by a series of samples that are evaluated at points that are spaced equally between a
 * minimum and a maximum value of the input.
 */
public class TabulatedFunction1D implements Function1D {
  private final double min, max;
  private final double[        ] samples;

  /**
   * Creates a new tabulated function. The function is defined by several sampled values that are evaluated at points
   * that are evenly distributed between the given extremes. The function uses linear interpolation between the left and
   * right sample and clamps to the left and right outside the interval.
   * @param min Minimum input value.
   * @param max Maximum input value.
   * @param samples The samples of the function. Size must be at least 1.
   */
  public TabulatedFunction1D(double min, double max, double[] samples) {
    if (min >= max)            throw new IllegalArgumentException();
    if (samples.length == 0) throw new IllegalArgumentException();
    this.min = min;
    this.max = max;
    this.samples = samples;
  }

  @Override public double eval(double x) {
    // Fractional sample index. Example: min 0, max 10 and 5 samples give s = 1.2 for x = 3.
    double s = (x - min) / (max - min)* (samples.length - 1);
    int i = (int) s;
    // The int cast truncates toward zero, so s in (-1, 0) gives i = 0; the check on s still clamps
    // that case.
    if (i < 0 || s < 0) {
      return samples[0];
    } else if (i + 1 >= samples.length) {
      return samples[samples.length - 1];
    } else {
      double r = s - i;
      // Linear blend. For s = 1.2, r is 0.2, so sample 1 weighs 0.8 and sample 2 weighs 0.2.
      return (1 - r) * samples[i] + r * samples[i + 1];
    }
  }
}
