/*
 * Adds double arithmetic to Range2: length, midpoint, mapping between values and fractional
 * positions, and shifting or fitting one range into another.
 */
package no.torteno.tools.range;

/** A numerical range backed by doubles. */
public class DoubleRange extends Range2<Double> {
    private DoubleRange(double lower, double upper) {
        super(lower, upper);
    }
    public static DoubleRange of(double lower, double upper) {
        return new DoubleRange(lower, upper);
    }
    public FloatInterval toFloatInterval() {
      return FloatInterval.ofDouble(this.lower, this.upper);
    }
    public double length() {
        return upper - lower;
    }
    public double midpoint() {
        return (upper + lower) / 2;
    }
    /**
     * A zero-length range maps every x to 0 instead of dividing by zero; on [2, 6], x = 5 gives
     * 0.75.
     */
    public double positionOf(double x) {
        double l = length();
        return l == 0 ? 0 : (x - lower) / l;
    }
    public double valueAt(double position) {
        return lower + position*length();
    }
    public DoubleRange shift(double fraction) {
        double l = length();
        double lower = this.lower + fraction * l;
        return of(lower, lower + l);
    }
    /**
     * Keeps the length when it fits: [-2, 3] in [0, 10] becomes [0, 5]. A range longer than other
     * becomes other itself.
     */
    public DoubleRange moveInside(Range2<Double> other) {
        if (lower < other.lower)
            return of(other.lower, Math.min(other.upper, other.lower+length()));
        if (upper > other.upper)
            return of(Math.max(other.lower, other.upper-length()), other.upper);
        return this;
    }
    public DoubleRange clampTo(Range2<Double> other) {
        return of(clamp(other.lower), clamp(other.upper));
    }
}
