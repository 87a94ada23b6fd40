/*
 * Converts doubles for float columns, clamping where the cast would give infinity.
 */
package no.torteno.tools.database;

/**
 * Values as database columns hold them.
 */
public final class DbValues {
    private DbValues() {
    }

    /** A double as a float column holds it: beyond the float range it is the largest float of its sign. */
    public static float toFloat(double value) {
        // E.g. 1e39 gives Float.MAX_VALUE and -1e39 its negative; NaN fails both tests and stays
        // NaN.
        if (value > Float.MAX_VALUE) {
            return Float.MAX_VALUE;
        }
        if (value < -Float.MAX_VALUE) {
            return -Float.MAX_VALUE;
        }
        return (float) value;
    }
}
