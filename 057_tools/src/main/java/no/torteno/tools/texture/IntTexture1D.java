/*
 * Uploads an int buffer as a 1D texture with one texel per int, each int packing four 8-bit
 * channels read in BGRA order.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL2;

import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * 1D integer texture.
 *
 */
public class IntTexture1D extends Texture1D<IntBuffer> {

    public IntTexture1D() {
        super(IntBuffer.allocate(1));
    }

    @Override
    void upload(GL2 gl, IntBuffer buffer, int length) {
        // Picks the packed type from the buffer's byte order, using the reversed 8_8_8_8 layout
        // when the ints are little-endian.
        gl.glTexImage1D(GL2.GL_TEXTURE_1D, 0,
                4,
                length, 0,
                GL2.GL_BGRA,
                buffer.order() == ByteOrder.LITTLE_ENDIAN ? GL2.GL_UNSIGNED_INT_8_8_8_8_REV : GL2.GL_UNSIGNED_INT_8_8_8_8,
                buffer);
    }

}
