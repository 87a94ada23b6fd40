/*
 * Wraps the 16 floats that Rotation and Transform build column by column.
 */
package no.torteno.tools.math.geometry;

/**
 * A 4 x 4 matrix, stored column by column as OpenGL reads it.
 */
public final class Matrix4 {

    private final float[] values;

    /**
     * @param columnMajor 16 values, column by column
     */
    Matrix4(float[] columnMajor) {
        // Copied, so later changes to the caller's array do not reach this matrix; toArray copies
        // for the same reason.
        this.values = columnMajor.clone();
    }

    /**
     * A copy of the 16 values, column by column, e.g. for glMultMatrixf.
     */
    public float[] toArray() {
        return values.clone();
    }
}
