/*
 * The white arrow is compiled once into a display list, sized from the view's max radius and
 * turned by the ping's relative bearing.
 */
package no.torteno.omni.node.shape;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.graphics.DisplayList;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.param.ParameterName;

// Draws a simple arrow indicating ship direction
final class ShipDirectionNode extends OmniNode {

    private final DisplayList arrow = new DisplayList(ShipDirectionNode::drawArrow);

    ShipDirectionNode(OmniScene host, ParameterName info) {
        super(host, info);
    }

    public void collectResources(GL2 gl, List<GlResource> resources) {
        arrow.register(gl, resources);
    }

    protected void draw(GL2 gl) {
        var node = this.getPing();
        if(node == null) {
            return;
        }

        gl.glPushMatrix();

        // Arrow size follows the view: maxRadius 500 gives a factor of 50, so the shaft runs from
        // -50 to 100 along X.
        float zoom = 0.1f * this.getView().getMaxRadius();
        gl.glScalef(zoom, zoom, 1);
        gl.glRotated(node.getRelativeBearing(), 0, 0, 1);
        
        arrow.call(gl);

        gl.glPopMatrix();
    }

    private static void drawArrow(GL2 gl) {
        gl.glLineWidth(3);
        gl.glColor3f(1, 1, 1);

        gl.glBegin(GL2.GL_LINES);
        {
            // The shaft runs from -1 to 2 on X, with two head strokes back to (1, 1) and (1, -1),
            // so at zero rotation the arrow points along +X.
            gl.glVertex2f(-1, 0);
            gl.glVertex2f(2, 0);

            gl.glVertex2f(2, 0);
            gl.glVertex2f(1, 1);

            gl.glVertex2f(2, 0);
            gl.glVertex2f(1, -1);
        }
        gl.glEnd();
    }
}
