/*
 * Wraps a 3D texture whose data record uses nearest filtering and stores nz, ny and nx plus a
 * further value nxy that getHeight returns. Binding uploads the data when the record is dirty,
 * clears the flag and then binds the texture on the requested unit. The maximum size comes from
 * the 3D limit of the GL context and is read when the name is generated on the first bind.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * 3D texture
 *
 * @param <B> Buffer type
 */
public abstract class Texture3D<B extends Buffer> extends Texture {

    private TextureData3D<B> data;
    /**
     * Read from GL_MAX_3D_TEXTURE_SIZE at generation and 0 before the first bind.
     */
    private int maxSize;

    Texture3D(B buffer, int nz, int ny, int nx, int nxy) {
        data = new TextureData3D<>(buffer, GL.GL_NEAREST, nz, ny, nx, nxy);
    }

    @Override
    void generate(GL2 gl) {
        super.generate(gl);
        IntBuffer maxSizeBuffer = IntBuffer.allocate(1);
        gl.glGetIntegerv(GL2.GL_MAX_3D_TEXTURE_SIZE, maxSizeBuffer);
        maxSize = maxSizeBuffer.get(0);
    }

    public void setData(B data, int nz, int ny, int nx, int nxy) {
        // Replacing the record marks it dirty, so the next bind uploads the new volume.
        this.data = new TextureData3D<>(data, GL.GL_NEAREST, nz, ny, nx, nxy);
    }

    @Override
    public void setDirty(boolean dirty) {
        this.data.setDirty(dirty);
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Row length in texels after grouping by four, for example nx 5 gives 2.
     */
    public int getPaddedWidth() {
        return paddedSize(data.nx);
    }

    public int getWidth() {
        return data.nx;
    }

    /**
     * Returns the stored nxy value, not ny.
     */
    public int getHeight() {
        return data.nxy;
    }

    private void setupParameters(GL2 gl, int filter, int textureUnit) {
        gl.glClientActiveTexture(textureUnit);
        gl.glActiveTexture(textureUnit);
        gl.glEnable(GL2.GL_TEXTURE_3D);
        gl.glBindTexture(GL2.GL_TEXTURE_3D, getTextureId());
        // An alignment of 1 lets rows of any length be read unpadded.
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

        gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL.GL_TEXTURE_MAG_FILTER, filter);
        gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
        gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
        // All three axes clamp, so lookups outside the volume repeat its edge texels.
        gl.glTexParameteri(GL2.GL_TEXTURE_3D, GL2.GL_TEXTURE_WRAP_R, GL.GL_CLAMP_TO_EDGE);

    }

    abstract void upload(GL2 gl, B buffer, int nz, int ny, int nx);

    @Override
    void unbindTexture(GL2 gl) {
        gl.glBindTexture(GL2.GL_TEXTURE_3D, 0);
        gl.glDisable(GL2.GL_TEXTURE_3D);
    }

    @Override
    void bindToUnit(GL2 gl, int textureUnit) {
        // A single reference to the record is used, so the flag that is cleared belongs to the
        // uploaded data.
        TextureData3D<B> d = data;
        if (d.isDirty()) {
            setupParameters(gl, d.filter, textureUnit);
            // Passes the dimensions from the slowest-varying to the fastest: slices, then rows,
            // then row length.
            upload(gl, d.buffer, d.nz, d.ny, d.nx);
            // Unbinds after the upload so that the rebinding below is the same on the dirty and
            // clean paths.
            unbindTexture(gl);
            d.setDirty(false);
        }
        gl.glClientActiveTexture(textureUnit);
        gl.glActiveTexture(textureUnit);
        gl.glEnable(GL2.GL_TEXTURE_3D);
        gl.glBindTexture(GL2.GL_TEXTURE_3D, getTextureId());
        // Modulate mode multiplies the texture colour by the fragment colour.
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
    }

}
