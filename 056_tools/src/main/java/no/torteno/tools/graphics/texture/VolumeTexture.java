/*
 * Stores a volume of floats together with its column depth, and arranges for it to be uploaded
 * again after release, as ColormapTexture does.
 */
package no.torteno.tools.graphics.texture;

import java.nio.FloatBuffer;
import java.util.List;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.texture.FloatTexture3D;

/**
 * A volume of values for a shader: nx by ny columns of nz values each, the values of a column next to each
 * other.
 */
public class VolumeTexture extends FloatTexture3D {

    private int depth;

    /**
     * @param values index (x * ny + y) * nz + z
     * @param border unused: the volume has no border
     */
    public void setData(float[] values, int nx, int ny, int nz, int border) {
        depth = nz;
        // With nx = 2, ny = 3 and nz = 4, the value at x 1, y 2, z 3 sits at index (1 * 3 + 2) * 4
        // + 3 = 23; the array is wrapped, not copied.
        setData(FloatBuffer.wrap(values), nx, ny, nz, nz);
    }

    /** The number of values per column. */
    public int getDepth() {
        // 0 until setData is called.
        return depth;
    }

    /** Adds what the texture needs when its node's GL resources are released: to be uploaded again. */
    public void collectUnits(GL2 gl, List<GlResource> units) {
        // Sets the dirty flag on release, so the next draw uploads the volume again.
        units.add(released -> setDirty(true));
    }
}
