/*
 * Uploads a float buffer as a 2D RGBA float texture whose width is the data width divided by four
 * and rounded up, so four consecutive floats form one texel. Widths that are not a multiple of
 * four are first padded row by row into a zero-filled array.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;

/**
 * 2D floating point texture.
 *
 */
public class FloatTexture2D extends Texture2D<FloatBuffer> {

    public FloatTexture2D() {
        super(FloatBuffer.allocate(1), 1, 1);
    }

    @Override
    void upload(GL2 gl, FloatBuffer b, int height, int width) {
        // For example, width 6 gives nx4 2, so each row is padded to 8 floats; width 4 is uploaded
        // unchanged.
        int nx4 = paddedSize(width);
        if (width != nx4 * 4) {
            b = FloatBuffer.wrap(padRows(height, width, nx4, b.array()));
        }
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0,
                4,
                nx4, height, 0,
                GL.GL_RGBA, GL.GL_FLOAT,
                b);
    }

    /**
     * Copies nx floats for each of the ny rows into rows of nx4*4 and leaves the tail zero. It
     * requires an array-backed buffer.
     */
    private static float[] padRows(int ny, int nx, int nx4, float[] b) {
        float[] tmp = new float[ny * nx4 * 4];
        for (int y = 0; y < ny; y++) {
            System.arraycopy(b, y * nx, tmp, y * nx4 * 4, nx);
        }
        return tmp;
    }
}
