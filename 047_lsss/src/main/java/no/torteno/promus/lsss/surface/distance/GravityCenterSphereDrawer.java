/*
 * Draws a black sphere of radius 3, with 20 slices and 20 stacks, at the absolute gravity center
 * of the SurfaceDistances node its PositionRenderer shows. It uses the renderer's shared GLU
 * instance.
 */
package no.torteno.promus.lsss.surface.distance;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.scene.Drawable;
import no.torteno.tools.math.vector.Position;

class GravityCenterSphereDrawer extends Drawable {

    final PositionRenderer owner;

    GravityCenterSphereDrawer(PositionRenderer positionRenderer) {
        super();
        owner = positionRenderer;
    }

    protected void render(GL2 gl) {
        SurfaceDistances data = (SurfaceDistances) owner.getNode();
        gl.glColor3f(0, 0, 0);
        final Position gc = data.getGravityCenterAbsolute();
        // Push and pop keep the translation from carrying over into whatever is drawn after this
        // sphere.
        gl.glPushMatrix();
        {
            gl.glTranslatef(gc.x, gc.y, gc.z);
            owner.glu.gluSphere(owner.glu.gluNewQuadric(), 3, 20, 20);
        }
        gl.glPopMatrix();

    }
}
