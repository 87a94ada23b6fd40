/*
 * Wraps a 1D texture whose data record always uses linear filtering and takes its length from the
 * buffer's capacity. Binding checks the record: if it is dirty, parameters are set, the data is
 * uploaded and the flag is cleared, and then the texture is bound on the unit for drawing. A new
 * record from setData starts dirty, so the next bind uploads it.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * 1D texture
 *
 * @param <B> Buffer type
 */
public abstract class Texture1D<B extends Buffer> extends Texture {

    private TextureData<B> data;
    /**
     * Read from GL_MAX_TEXTURE_SIZE only when the name is generated, so it stays 0 until the first
     * bind.
     */
    private int maxSize;

    Texture1D(B buffer) {
        // The length is the buffer's capacity, not its limit or remaining count.
        data = new TextureData<>(buffer, GL2.GL_LINEAR, buffer.capacity());
    }

    @Override
    void generate(GL2 gl) {
        super.generate(gl);
        IntBuffer maxSizeBuffer = IntBuffer.allocate(1);
        gl.glGetIntegerv(GL.GL_MAX_TEXTURE_SIZE, maxSizeBuffer);
        maxSize = maxSizeBuffer.get(0);
    }

    public void setData(B data) {
        // A new record starts dirty, so replacing the data causes an upload on the next bind.
        this.data = new TextureData<>(data, GL2.GL_LINEAR, data.capacity());
    }

    @Override
    public void setDirty(boolean dirty) {
        this.data.setDirty(dirty);
    }

    public int getMaxSize() {
        return maxSize;
    }

    private void setupParameters(GL2 gl, int filter, int textureUnit) {
        gl.glClientActiveTexture(textureUnit);
        gl.glActiveTexture(textureUnit);
        gl.glEnable(GL2.GL_TEXTURE_1D);
        gl.glBindTexture(GL2.GL_TEXTURE_1D, getTextureId());
        // An alignment of 1 makes GL read rows of any byte length without row padding.
        gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

        gl.glTexParameteri(GL2.GL_TEXTURE_1D, GL.GL_TEXTURE_MAG_FILTER, filter);
        gl.glTexParameteri(GL2.GL_TEXTURE_1D, GL.GL_TEXTURE_MIN_FILTER, filter);
        // Clamping keeps lookups at the ends from wrapping around to the other end.
        gl.glTexParameteri(GL2.GL_TEXTURE_1D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);

    }

    abstract void upload(GL2 gl, B buffer, int length);

    @Override
    void unbindTexture(GL2 gl) {
        gl.glBindTexture(GL2.GL_TEXTURE_1D, 0);
        gl.glDisable(GL2.GL_TEXTURE_1D);
    }

    @Override
    void bindToUnit(GL2 gl, int textureUnit) {
        // A single reference to the record is used, so the flag that is cleared belongs to the
        // record that was uploaded.
        TextureData<B> d = data;
        if (d.isDirty()) {
            setupParameters(gl, d.filter, textureUnit);
            upload(gl, d.buffer, d.size);
            // After the upload the texture is unbound and then bound again below, so the dirty
            // path and the clean path end in the same state.
            unbindTexture(gl);
            d.setDirty(false);
        }
        gl.glClientActiveTexture(textureUnit);
        gl.glActiveTexture(textureUnit);
        gl.glEnable(GL2.GL_TEXTURE_1D);
        gl.glBindTexture(GL2.GL_TEXTURE_1D, getTextureId());
        // Modulate mode multiplies the texture colour by the incoming fragment colour.
        gl.glTexEnvi(GL2.GL_TEXTURE_ENV, GL2.GL_TEXTURE_ENV_MODE, GL2.GL_MODULATE);
    }

}
