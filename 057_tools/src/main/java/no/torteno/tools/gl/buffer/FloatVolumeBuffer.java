package no.torteno.tools.gl.buffer;

import java.nio.FloatBuffer;

import no.torteno.tools.texture.FloatTexture3D;

/**
 * A volume of float values for a 3D texture: width by height columns of depth values each, a column's values
 * next to each other, the first value at sample index start.
 */
public class FloatVolumeBuffer extends FloatTexture3D {

    private volatile int start;

    /** The values at index (x * height + y) * depth + z; the next bind uploads them. */
    public synchronized void set(float[] values, int width, int height, int depth, int start) {
        setData(FloatBuffer.wrap(values), width, height, depth, height);
        this.start = start;
    }

    /** The sample index of each column's first value. */
    public int getStart() {
        return start;
    }
}
