package no.torteno.tools.range;

/**
 * This is a constructor for an interval. It keeps the smallest and largest value if new values are added. Not thread
 * safe.
 *
 */
public class DoubleRangeBuilder {

  private double min, max;

  /**
   * Starts inverted, so the first value sets both bounds. isValid() is false until a value is
   * included.
   */
  public DoubleRangeBuilder() {
    min = Double.POSITIVE_INFINITY;
    max = Double.NEGATIVE_INFINITY;
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(min);
    stringBuilder.append(", ");
    stringBuilder.append(max);
    return stringBuilder.toString();
  }

  /**
   * Add the value to the open interval so that min <= x <= max.
   *
   * @param x Value to adjust interval.
   */
  public void include(double x) {
    // NaN is never taken in, since every comparison with NaN is false.
    if (x < min) {
      min = x;
    }
    if (x > max) {
      max = x;
    }
  }

  public void includeRange(double l, double u) {
    // Accepts bounds in either order. Example: (5, 2) widens the range to cover [2, 5].
    if (l < u) {
      if (l < min) {
        min = l;
      }
      if (u > max) {
        max = u;
      }
    } else {
      if (u < min) {
        min = u;
      }
      if (l > max) {
        max = l;
      }
    }
  }

  public boolean isValid() {
    return min <= max;
  }

  /*
   * Getters.
   */
  public double getMin() {
    return min;
  }

  public double getMax() {
    return max;
  }

  public double getLength() {
    return max - min;
  }
}
