/*
 * Subclasses only draw: update always returns false here, so they add just the draw-pass GL calls.
 */
package no.torteno.tools.graphics.scene;

import com.jogamp.opengl.GL2;

import no.torteno.tools.render.scene.SceneNode;

/**
 * A scene node that draws itself with GL calls in every draw pass; it has nothing to prepare in the
 * update pass.
 */
public abstract class GlDrawable extends SceneNode {

    @Override
    protected boolean update(GL2 gl) {
        return false;
    }
}
