/*
 * Wraps a list of floats in a FloatBuffer with its length and a dirty flag that starts true, so a
 * consumer knows to upload it and can then clear the flag.
 */
package no.torteno.tools.region;

import java.nio.FloatBuffer;
import java.util.List;

import no.torteno.tools.MathUtils;

class DirtyFloatBuffer {

    // These are immutable, don't add setters.
    final FloatBuffer buffer;
    final int length;

    private boolean dirty = true;

    DirtyFloatBuffer(List<Float> data) {
        float[] array = MathUtils.toFloatArray(data);
        this.buffer = FloatBuffer.wrap(array);
        this.length = array.length;
    }

    final boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

}
