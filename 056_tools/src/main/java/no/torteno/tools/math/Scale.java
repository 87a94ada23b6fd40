package no.torteno.tools.math;

/**
 * A constant factor applied to values.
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
     * A new array with each value times the factor.
     */
    public float[] apply(float[] values) {
        float[] scaled = new float[values.length];
        for (int i = 0; i < values.length; i++) {
            scaled[i] = (float) (values[i] * factor);
        }
        return scaled;
    }
}
