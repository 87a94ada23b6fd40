/*
 * Holds a shader's colour table and arranges for it to be uploaded again after its GL resources
 * are released.
 */
package no.torteno.tools.graphics.texture;

import java.nio.IntBuffer;
import java.util.List;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.texture.IntTexture1D;

/**
 * A colour table for a shader: one packed colour per entry.
 */
public class ColormapTexture extends IntTexture1D {

    public void setColors(int[] colors) {
        // IntBuffer.wrap shares the array, so later writes to it show in the buffer.
        setData(IntBuffer.wrap(colors));
    }

    /** Adds what the texture needs when its node's GL resources are released: to be uploaded again. */
    public void collectUnits(GL2 gl, List<GlResource> units) {
        // The hook only sets the dirty flag, so the next draw uploads the table again.
        units.add(released -> setDirty(true));
    }
}
