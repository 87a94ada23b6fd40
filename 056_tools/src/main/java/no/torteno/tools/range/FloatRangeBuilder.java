package no.torteno.tools.range;

/**
 * This is a constructor for an interval. If new values are added to it it keeps the smallest and largest value. Not
 * thread safe.
 *
 */
public class FloatRangeBuilder {

  private float min, max;

  public FloatRangeBuilder() {
    // Starts inverted, so the first value sets both bounds. Without any value, toInterval()
    // returns EMPTY.
    min = Float.POSITIVE_INFINITY;
    max = Float.NEGATIVE_INFINITY;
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
    include((float) x);
  }

  public void include(float x) {
    if (x < min) {
      min = x;
    }
    if (x > max) {
      max = x;
    }
  }


  public void includeAll(float[] value) {
    for (float d : value) {
      include(d);
    }
  }

  /**
   * Expand this range to cover another interval. No-op if other interval is empty.
   */
  public void includeInterval(FloatInterval interval) {
    // Empty intervals are skipped so that their stored bounds, such as EMPTY's zeros, do not widen
    // the range.
    if (!interval.isEmpty()) {
      include(interval.lo);
      include(interval.hi);
    }
  }

  /** Creates a new float interval from the accumulated ranges. */
  public FloatInterval toInterval() {
    // A single included value gives lo == hi, which counts as empty.
    return FloatInterval.of(min, max);
  }

}
