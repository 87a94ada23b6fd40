package no.torteno.promus.filter;

/**
 * Transforms sample data.
 */
public interface SampleTransform {

    /**
     * Transform a segment of data.
     *
     * @param data segment data
     * @return transformed data
     */
    public short[] transform(short[] data);

    /**
     * Transform data at the given fan number.
     *
     * @param data sample data
     * @param fanNumber fan number
     * @return transformed data
     */
    public short[] transformAt(short[] data, int fanNumber);
}
