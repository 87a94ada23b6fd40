package no.torteno.promus.filter;

/**
 * Transformation of arrays of short values.
 */
public interface ShortArrayTransform {
    public short[] transform(short[] values);

    /**
     * Variant of transform that also takes a start index into values.
     */
    public short[] transformRange(short[] values, int start);
}
