/*
 * Uploads a float buffer as a 3D RGBA float texture, with four consecutive floats of each row
 * forming one texel. When the row length is not a multiple of four, every row of every slice is
 * copied into a zero-filled array with the padded row length before upload.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;

/**
 * 3D floating point texture.
 *
 */
public class FloatTexture3D extends Texture3D<FloatBuffer> {
    public FloatTexture3D() {
        super(FloatBuffer.allocate(1), 1, 1, 1, 0);
    }

    @Override
    void upload(GL2 gl, FloatBuffer b, int nz, int ny, int nx) {
        // For example, nx 3 gives nx4 1, so each row is padded to 4 floats.
        int nx4 = paddedSize(nx);
        if (nx != nx4 * 4) {
            b = padVolume(nz, ny, nx, nx4, b);
        }
        gl.glTexImage3D(GL2.GL_TEXTURE_3D,
                0, 4,
                nx4, ny, nz,
                0, GL.GL_RGBA, GL.GL_FLOAT, b);
    }

    private static FloatBuffer padVolume(int nz, int ny, int nx, int nx4, FloatBuffer b) {
        float[] tmp = new float[nz * ny * nx4 * 4];
        for (int z = 0; z < nz; z++) {
            for (int y = 0; y < ny; y++) {
                // The source offset is y*nx + z*ny*nx and the target offset uses nx4*4 per row.
                // With nx 3 and ny 2, row 1 of slice 1 reads from 9 and writes to 12.
                System.arraycopy(b.array(), y * nx + z * ny * nx, tmp, y * nx4 * 4 + z * ny * nx4 * 4, nx);
            }
        }
        return FloatBuffer.wrap(tmp);
    }
}
