/*
 * Uploads a byte buffer as a 3D RGBA texture, packing four consecutive bytes of each row into one
 * texel. When the row length is not a multiple of four, the data is first copied row by row, slice
 * by slice, into a zero-filled array whose rows are padded to nx4*4.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.ByteBuffer;

/**
 * 3D unsigned byte texture.
 *
 */
public class ByteTexture3D extends Texture3D<ByteBuffer> {

    public ByteTexture3D() {
        super(ByteBuffer.allocate(1), 1, 1, 1, 0);
    }

    @Override
    void upload(GL2 gl, ByteBuffer b, int nz, int ny, int nx) {
        // For example, nx 5 gives nx4 2, so each row grows to 8 bytes; nx 8 needs no padding.
        int nx4 = paddedSize(nx);
        if (nx != nx4 * 4) {
            b = padVolume(nz, ny, nx, nx4, b);
        }
        gl.glTexImage3D(GL2.GL_TEXTURE_3D,
                0, 4,
                nx4, ny, nz,
                0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, b);
    }

    private static ByteBuffer padVolume(int nz, int ny, int nx, int nx4, ByteBuffer b) {
        byte[] tmp = new byte[nz * ny * nx4 * 4];
        for (int z = 0; z < nz; z++) {
            for (int y = 0; y < ny; y++) {
                // The source offset is y*nx + z*ny*nx and the target uses the padded row length.
                // With nx 5 and ny 2, row 1 of slice 1 reads from 15 and writes to 24.
                System.arraycopy(b.array(), y * nx + z * ny * nx, tmp, y * nx4 * 4 + z * ny * nx4 * 4, nx);
            }
        }
        return ByteBuffer.wrap(tmp);
    }

}
