/*
 * Draws a black sphere of radius 3 at the absolute gravity center of the painter's
 * PositionAnalysis, using the GLU object that the owning painter shares with its layers.
 */
package no.torteno.promus.lsss.position;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.scene.GlDrawable;

/**
 * Draws the gravity center sphere.
 */
class GravityCenterSphereLayer extends GlDrawable {
    final PositionPainter owner;

    GravityCenterSphereLayer(PositionPainter owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected void draw(GL2 gl) {
        var posAnalysis = (PositionAnalysis) owner.getModel();
        gl.glColor3f(0, 0, 0);
        var gravityCenter = posAnalysis.getGravityCenterAbsolute();
        // The push and pop pair keep the translation local to the sphere, so drawables rendered
        // after it are not shifted.
        gl.glPushMatrix();
        gl.glTranslatef(gravityCenter.getX(),
                gravityCenter.getY(),
                gravityCenter.getZ());
        owner.glu.gluSphere(
                owner.glu.gluNewQuadric(),
                3, 20, 20);
        gl.glPopMatrix();
    }
}
