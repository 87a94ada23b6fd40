package no.torteno.tools.gl.scene;

import com.jogamp.opengl.GL2;

/**
 * Node with no drawing
 *
 */
public class EmptyNode extends Node {

    @Override
    protected boolean prepare(GL2 gl) {
        return true;
    }

    @Override
    protected void draw(GL2 gl) {
        // Draw nothing
    }
}
