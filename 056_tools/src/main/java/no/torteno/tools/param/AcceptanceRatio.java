/*
 * Compares a linear ratio against a stored minimum, which ofDecibels converts from dB.
 */
package no.torteno.tools.param;

/**
 * The least ratio of a value to a reference (such as a sample's Sv to the noise, both linear) that is accepted.
 */
public final class AcceptanceRatio {
    private final float minimum;

    public AcceptanceRatio(float minimum) {
        this.minimum = minimum;
    }

    /** A ratio given in dB: 10 dB accepts values at least ten times the reference. */
    public static AcceptanceRatio ofDecibels(float decibels) {
        // 10^(dB / 10): 3 dB gives about 2, and -10 dB gives 0.1.
        return new AcceptanceRatio((float) Math.pow(10, decibels / 10));
    }

    public boolean accepts(float ratio) {
        // NaN fails every comparison, so it is never accepted.
        return ratio >= minimum;
    }
}
