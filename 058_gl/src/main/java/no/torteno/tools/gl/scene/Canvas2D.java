/*
 * Orthographic camera with no shared context and depth -1 to 1. It uses flat shading and turns off
 * depth testing after the base setup.
 */
package no.torteno.tools.gl.scene;

import com.jogamp.opengl.GL2;

import no.torteno.tools.range.FloatInterval;

/**
 * {@link OrthoCamera} extension with default 2D settings
 *
 */
public class Canvas2D extends OrthoCamera {

    public Canvas2D() {
        super(null, FloatInterval.of(-1f, 1f));
    }

    @Override
    public void setup(GL2 gl) {
        super.setup(gl);
        gl.glShadeModel(GL2.GL_FLAT);
        gl.glDisable(GL2.GL_DEPTH_TEST);
    }
}
