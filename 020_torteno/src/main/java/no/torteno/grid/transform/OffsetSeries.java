package no.torteno.grid.transform;

import no.torteno.tools.MathUtils;

/**
 * Holds values for absolute indices from offset up to getEnd(), exclusive. For example, offset 5
 * with 3 values covers 5, 6 and 7.
 */
public class OffsetSeries {
    private final int offset;
    private final float[] values;

    public OffsetSeries(int offset, float[] data) {
        this.offset = offset;
        this.values = data;
    }
    public int getStart() {
        return offset;
    }
    public int getEnd() {
        return offset+values.length;
    }
    public float[] getValues() {
        return values;
    }
    /** Limit values to the range [offset ... values.length+offset-1]. */
    public int clamp(int x) {
        return MathUtils.clamp(x, offset, offset+values.length-1);
    }
    /** No safety appears to exist, caller must ensure 'x' is within {@link #getStart()}, {@link #getEnd()}. */
    public float valueAt(int x) {
        return values[x-offset];
    }
}
