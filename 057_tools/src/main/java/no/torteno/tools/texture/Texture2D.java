/*
 * Wraps a 2D texture whose data record uses nearest filtering and stores an explicit width and
 * height. Binding uploads the data when the record is dirty, clears the flag and then binds the
 * texture on the requested unit. setData replaces the record, which starts dirty, and the size is
 * first read from the GL context when the name is generated on the first bind.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * 2D texture
 *
 * @param <B> Buffer type
 */
public abstract class Texture2D<B extends Buffer> extends Texture {

    private TextureData2D<B> data;
    /**
     * Read from GL_MAX_TEXTURE_SIZE only at generation, so it is 0 before the first bind.
     */
    private int maxSize;

    Texture2D(B buffer, int nx, int ny) {
        // Nearest filtering keeps texels from being blended.
        data = new TextureData2D<>(buffer, GL.GL_NEAREST, nx, ny);
    }

    @Override
    void generate(GL2 gl) {
        super.generate(gl);
        IntBuffer maxSizeBuffer = IntBuffer.allocate(1);
        gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, maxSizeBuffer);
        maxSize = maxSizeBuffer.get(0);
    }

    public void setData(B data, int nx, int ny) {
        // The new record starts dirty, so the next bind uploads it.
        this.data = new TextureData2D<>(data, GL.GL_NEAREST, nx, ny);
    }

    @Override
    public void setDirty(boolean dirty) {
        this.data.setDirty(dirty);
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getWidth() {
        return data.width;
    }

    /**
     * Height rounded up to groups of four, for example 10 gives 3.
     */
    public int getPaddedHeight() {
        return paddedSize(data.height);
    }

    /**
     * Unpadded height; ColormapRenderer passes it to its shader.
     */
    public int getHeight() {
        return data.height;
    }

    private void setupParameters(GL2 gl, int filter, int textureUnit) {
        gl.glClientActiveTexture(textureUnit);
        gl.glActiveTexture(textureUnit);
        gl.glEnable(GL.GL_TEXTURE_2D);
        gl.glBindTexture(GL.GL_TEXTURE_2D, getTextureId());
        // An alignment of 1 lets GL read rows of any length without row padding.
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, filter);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, filter);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
        // Both axes clamp, so lookups at the edges repeat the border texels rather than wrapping.
        gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);

    }

    abstract void upload(GL2 gl, B buffer, int width, int height);

    @Override
    void unbindTexture(GL2 gl) {
        gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
        gl.glDisable(GL.GL_TEXTURE_2D);
    }

    @Override
    void bindToUnit(GL2 gl, int textureUnit) {
        // A single reference to the record is used, so the flag that is cleared belongs to the
        // uploaded data.
        TextureData2D<B> d = data;
        if (d.isDirty()) {
            setupParameters(gl, d.filter, textureUnit);
            // Passes the stored width, then the height, in the order declared by the abstract
            // upload.
            upload(gl, d.buffer, d.width, d.height);
            // Unbinds after the upload so that the code below rebinds the same way on the dirty
            // and clean paths.
            unbindTexture(gl);
            d.setDirty(false);
        }
        gl.glClientActiveTexture(textureUnit);
        gl.glActiveTexture(textureUnit);
        gl.glEnable(GL.GL_TEXTURE_2D);
        gl.glBindTexture(GL.GL_TEXTURE_2D, getTextureId());
        // Modulate mode multiplies the texture colour by the fragment colour.
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
    }

}
