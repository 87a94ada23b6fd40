/*
 * Groups a buffer, a GL filter constant and an element count that do not change, with a mutable
 * flag telling whether the data still needs to be uploaded.
 */
package no.torteno.tools.texture;

import java.nio.Buffer;

/**
 *
 * @param <B> buffer type
 */
class TextureData<B extends Buffer> {

    final B buffer;
    final int filter;
    final int size;
    /**
     * Starts true, so a new record is uploaded on its first bind.
     */
    private boolean dirty = true;

    TextureData(B buffer, int filter, int size) {
        this.buffer = buffer;
        this.filter = filter;
        this.size = size;
    }

    final boolean isDirty() {
        return dirty;
    }

    final void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
