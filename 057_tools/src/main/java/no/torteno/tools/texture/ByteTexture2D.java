/*
 * Uploads a byte buffer as a 2D RGBA texture whose width is the data width divided by four and
 * rounded up, so four consecutive bytes form one texel. When that width is not a multiple of four,
 * the rows are first copied into a zero-filled array with a padded row length.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.ByteBuffer;

/**
 * 2D unsigned byte texture.
 *
 */
public class ByteTexture2D extends Texture2D<ByteBuffer> {

    public ByteTexture2D() {
        super(ByteBuffer.allocate(1), 1, 1);
    }

    @Override
    void upload(GL2 gl, ByteBuffer b, int height, int width) {
        int nx4 = paddedSize(width);
        // For example, width 10 gives nx4 3 and a padded row of 12, so the rows are padded; width
        // 8 gives 2 × 4 = 8, and the buffer is sent as it is.
        if (width != nx4 * 4) {
            b = ByteBuffer.wrap(padRows(height, width, nx4, b.array()));
        }
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0,
                4,
                nx4, height, 0,
                GL.GL_RGBA, GL.GL_UNSIGNED_BYTE,
                b);
    }

    /**
     * Copies nx source elements for each of the ny rows into rows of nx4*4 and leaves the rest
     * zero. It requires an array-backed buffer.
     */
    private static byte[] padRows(int ny, int nx, int nx4, byte[] b) {
        byte[] tmp = new byte[ny * nx4 * 4];
        for (int y = 0; y < ny; y++) {
            System.arraycopy(b, y * nx, tmp, y * nx4 * 4, nx);
        }
        return tmp;
    }

}
