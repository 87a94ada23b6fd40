package no.torteno.tools.range;

import no.torteno.tools.MathUtils;

/**
 * Right-open numerical interval of float precision. This class is thread safe.
 */
public class FloatInterval implements ValueRange {

  public static final FloatInterval ALL = new FloatInterval(Float.NEGATIVE_INFINITY, Float.POSITIVE_INFINITY);
  /**
   * Every interval with lo == hi counts as empty, and equals and hashCode treat all of them as
   * equal to this one.
   */
  public static final FloatInterval EMPTY = new FloatInterval(0, 0);

  public final float lo, hi;
  private FloatInterval(float lo, float hi) {
    this.lo = lo;
    this.hi = hi;
  }

  public static FloatInterval of(float lo, float hi) {
    // Inverted bounds collapse to EMPTY instead of throwing. NaN bounds also give EMPTY, because
    // the comparison is false.
    return lo <= hi ? new FloatInterval(lo, hi) : EMPTY;
  }

  public static FloatInterval ofDouble(double lo, double hi) {
    // The cast to float may round both bounds, and very large doubles become infinite.
    return of((float) lo, (float) hi);
  }

  /** Creates an interval from the smaller and larger value. */
  public static FloatInterval ofUnordered(float a, float b) {
    return a <= b ? of(a, b) : of(b, a);
  }

  /**
   * Creates a new interval from the given center position and interval width.
   */
  public static FloatInterval ofCenterWidth(float center, float width) {
    return ofCenterRadius(center, width / 2);
  }

  /**
   * Creates a new interval from the given center position and interval radius.
   */
  public static FloatInterval ofCenterRadius(float center, float radius) {
    return FloatInterval.of(center - radius, center + radius);
  }

  public FloatInterval union(FloatInterval other) {
    // Empty operands are skipped so that their stored bounds do not stretch the union.
    if (this.isEmpty()) {
      return other;
    }
    if (other.isEmpty()) {
      return this;
    }
    return of(Math.min(this.lo, other.lo), Math.max(this.hi, other.hi));
  }

  public FloatInterval intersection(FloatInterval other) {
    // Ensures empty interval is always returned if either interval is empty.
    if (other.isEmpty()) return FloatInterval.EMPTY;
    // Disjoint intervals give inverted bounds, which of() turns into EMPTY.
    return of(Math.max(this.lo, other.lo), Math.min(this.hi, other.hi));
  }

  /**
   * Whether a non-empty intersection exists.
   */
  public boolean overlaps(FloatInterval other) {
    if (this.isEmpty() || other.isEmpty()) {
      return false;
    }
    // Strict comparisons, so [0, 1) and [1, 2) do not overlap, matching the right-open bound.
    return this.lo < other.hi && this.hi > other.lo;
  }

  /** Whether non-empty intervals are adjacent or overlapping, with critical points included. */
  public boolean touches(FloatInterval other) {
    if (other.isEmpty()) {
      return false;
    }
    // Inclusive comparisons, so [0, 1) and [1, 2) touch although they share no point.
    return this.hi >= other.lo && other.hi >= this.lo;
  }


  @Override
  public int hashCode() {
    // All empty intervals hash to 0, in line with equals.
    if (this.isEmpty()) return 0;
    return 31 * Float.hashCode(this.lo) + Float.hashCode(this.hi);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof FloatInterval)) return false;
    FloatInterval other = (FloatInterval) obj;
    if (other.isEmpty()) return this.isEmpty();
    return this.lo == other.lo && this.hi == other.hi;
  }

  /** Returns the distance from point x to the interval, or 0 if x is inside. */
  public float distanceTo(float x) {
    if (x < lo) return lo - x;
    if (x > hi) return x - hi;
    return 0;
  }

  /**
   * Whether the given point is located inside the half-open interval [{@link #lo}, {@link #hi}).
   * @param x Position.
   * @return True if inside.
   */
  public boolean containsHalfOpen(float x) {
    return x >= lo && x < hi;
  }

  /** Whether the given point is located inside the closed interval [{@link #lo}, {@link #hi}]. */
  public boolean containsClosed(float x) {
    return x >= lo && x <= hi;
  }
  
  public boolean containsInterval(FloatInterval other) {
    return other.isEmpty() || other.lo >= this.lo && other.hi <= this.hi;
  }

  /** Position of interval center in domain coordinates. */
  public float center() {
    return (lo + hi) / 2;
  }

  /** Length of interval. */
  public float width() {
    return hi - lo;
  }

  /** Maps x to interval coordinates, such that {@link #lo}=0 and {@link #hi}=1. */
  public float normalize(float x) {
    // Example: [2, 6) with x = 5 gives 0.75. An empty interval yields NaN or an infinity rather
    // than throwing.
    return (x - lo) / (hi - lo);
  }
  
  /** Inverse coordinates transformation for {@link #normalize(float)}. */
  public float denormalize(float t) {
    return lo + t * (hi - lo);
  }

  /** Clamps value to within the interval's range. */
  public float clamp(float x) {
    return MathUtils.clamp(x, lo, hi);
  }

  /**
   * Returns this interval if it is non-empty, otherwise the smallest non-empty interval around its bounds.
   */
  public FloatInterval nonDegenerate() {
    // Widens by one float step on each side, so an empty [1, 1) becomes the smallest interval
    // around 1.
    return lo < hi ? this : FloatInterval.of(Math.nextDown(lo), Math.nextUp(hi));
  }

  /** Expands interval such that {@link #lo} and {@link #hi} are multiples of `x`. */
  public FloatInterval floorToStep(double x) {
    // Example: [1.2, 3.7) with step 0.5 gives [1.0, 4.0).
    return FloatInterval.of((float) (Math.floor(lo / x) * x), (float) (Math.ceil(hi / x) * x));
  }

  /** Shrinks interval such that {@link #lo} and {@link #hi} are multiples of `x`. */
  public FloatInterval ceilToStep(double x) {
    // Example: [1.2, 3.7) with step 0.5 gives [1.5, 3.5). When no multiple fits inside, the result
    // is EMPTY.
    return FloatInterval.of((float) (Math.ceil(lo / x) * x), (float) (Math.floor(hi / x) * x));
  }

  /** Rounds {@link #lo} and {@link #hi} to the nearest multiples of `x`. */
  public FloatInterval roundToStep(double x) {
    return FloatInterval.of((float) (Math.round(lo / x) * x), (float) (Math.round(hi / x) * x));
  }

  /** Shifts interval by a fraction of its length, i.e., a shift of 1 is equivalent to {@link #translate(float)} by
   * {@link #width()}. */
  public FloatInterval shiftByFraction(float fraction) {
    float length = width();
    float lo = this.lo + fraction * length;
    return of(lo, lo + length);
  }

  /** Moves this interval into the given bounds without changing its length. If {@link #width()} is larger than the
   * given interval's width, lower bounds take precedence over upper bounds. */
  public FloatInterval moveInto(FloatInterval bounds) {
    // Example: [0, 4) into [2, 10) gives [2, 6), while [0, 10) into [2, 5) is cut to [2, 5).
    if (lo < bounds.lo) return FloatInterval.of(bounds.lo, Math.min(bounds.hi, bounds.lo + width()));
    if (hi > bounds.hi) return FloatInterval.of(Math.max(bounds.lo, bounds.hi - width()), bounds.hi);
    return this;
  }

  /** Translates interval by a constant value, without scaling the length. */
  public FloatInterval translate(float dx) {
    return of(lo + dx, hi + dx);
  }

  /** Scales interval around origin. */
  public FloatInterval scale(float s) {
    // A negative factor reverses the bounds, which gives EMPTY.
    return of(lo * s, hi * s);
  }

  /** Shrinks interval by a constant value each direction. */
  public FloatInterval shrink(float dx) {
    // A negative dx widens the interval. Shrinking past the center gives EMPTY.
    return of(lo + dx, hi - dx);
  }

  /** Shrinks interval in each direction by a fraction of the interval's length. A shrink factor of 0.5 returns an
   * interval that is shrunk to zero length at the center of this interval. */
  public FloatInterval shrinkByFraction(float dp) {
    return shrink(width() * dp);
  }

  /** Scales interval around interval center. */
  public FloatInterval scaleAroundCenter(float s) {
    return scaleAround(s, center());
  }

  /** Scales interval around point. */
  public FloatInterval scaleAround(float s, float position) {
    // Example: [2, 6) scaled by 2 around 3 gives [1, 9).
    return of(position - s * (position - lo), position + s * (hi - position));
  }

  public boolean isEmpty() {
    // Bounds are never inverted, because outside of() only the two constants call the private
    // constructor.
    return lo == hi;
  }

  @Override
  public String toString() {
    return (isEmpty() ? "Empty: " : "") + "[" + MathUtils.format(lo) + ", " + MathUtils.format(hi) + ")";
  }

}
