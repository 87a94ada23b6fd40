/*
 * Multiplies arrays by a percentage fixed at creation, always into a new array.
 */
package no.torteno.tools.math;

/**
 * A constant factor in percent applied to values: 100 leaves them as they are (the trend chart scales its dB trend by
 * 100 and shows it on a dB axis padded by 10 to 15 dB).
 */
public final class Scale {
    private final double factor;

    private Scale(double factor) {
        this.factor = factor;
    }

    public static Scale of(double factor) {
        return new Scale(factor);
    }

    /**
     * A new array with each value times the factor's percent.
     */
    public float[] apply(float[] values) {
        float[] scaled = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            // Computed in double and rounded to float once: a factor of 150 turns 2 into 2 * 150 /
            // 100 = 3.
            scaled[i] = (float) (values[i] * factor / 100);
        }
        return scaled;
    }
}
