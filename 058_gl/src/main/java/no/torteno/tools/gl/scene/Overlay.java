package no.torteno.tools.gl.scene;

import com.jogamp.opengl.GL2;

/**
 * Node drawn after the rest of the scene, in the display pass, so it lies on top.
 */
public abstract class Overlay extends Node {

    @Override
    protected boolean prepare(GL2 gl) {
        return true;
    }

    @Override
    protected void draw(GL2 gl) {
    }

    @Override
    void display(GL2 gl) {
        if (isEnabled()) {
            render(gl);
        }
    }

    protected abstract void render(GL2 gl);
}
