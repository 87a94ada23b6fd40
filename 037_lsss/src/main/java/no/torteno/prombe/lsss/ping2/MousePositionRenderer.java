/*
 * Draws the cursor marker in red at its horizontal offset: a 2-pixel line from z 0 down to minus
 * the detected bottom depth, then an 8-pixel point at minus the cursor depth; a null marker draws
 * nothing.
 */
package no.torteno.prombe.lsss.ping2;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.canvas.Renderable;
import no.torteno.tools.math.vector.Vec2;

class MousePositionRenderer extends Renderable {

    private final MousePositionLayer owner;

    MousePositionRenderer(MousePositionLayer owner) {
        this.owner = owner;
    }
    
    @Override
    protected void draw(GL2 gl2) {
        MousePositionData data = owner.updateVisibility();
        if (data == null) {
            return;
        }
        Vec2 pt = data.point;
        gl2.glColor3f(1f, 0, 0);
        gl2.glLineWidth(2f);
        gl2.glBegin(GL2.GL_LINES);
        gl2.glVertex3f(pt.x, pt.y, 0f);
        gl2.glVertex3f(pt.x, pt.y, -data.topDepth);
        gl2.glEnd();
        gl2.glPointSize(8f);
        gl2.glBegin(GL2.GL_POINTS);
        gl2.glVertex3f(pt.x, pt.y, -data.bottomDepth);
        gl2.glEnd();
    }

}
