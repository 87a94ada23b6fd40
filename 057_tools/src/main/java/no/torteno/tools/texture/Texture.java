/*
 * Base for the GL texture wrappers. The first bind creates a texture name and every bind then
 * hands off to the subclass's bindToUnit. unbind selects the given unit before calling
 * unbindTexture, and the class also supplies the rounding used for padding.
 */
package no.torteno.tools.texture;

import com.jogamp.opengl.GL2;

import java.nio.IntBuffer;

/**
 * Abstract texture.
 *
 */
public abstract class Texture {

    private int textureId;
    private boolean generated = false;

    Texture() {
    }

    /**
     * Allocates one texture name; the subclasses extend this to also read their maximum size.
     */
    void generate(GL2 gl) {
        IntBuffer id = IntBuffer.allocate(1);
        gl.glGenTextures(1, id);
        textureId = id.get(0);
        generated = true;
    }

    int getTextureId() {
        return textureId;
    }

    abstract void unbindTexture(GL2 gl);

    /**
     * The name is created lazily on the first bind, so that call needs a current GL context.
     */
    public void bind(GL2 gl, int textureUnit) {
        if (!generated) {
            generate(gl);
        }
        bindToUnit(gl, textureUnit);
    }

    abstract void bindToUnit(GL2 gl, int textureUnit);

    public void unbind(GL2 gl, int textureUnit) {
        gl.glClientActiveTexture(textureUnit);
        gl.glActiveTexture(textureUnit);
        unbindTexture(gl);
    }

    public abstract void setDirty(boolean dirty);

    /**
     * Counts groups of four, rounded up: 10 gives 3, 8 gives 2 and 0 gives 0.
     */
    static int paddedSize(int n) {
        return (int) Math.ceil(n / 4.f);
    }

}
