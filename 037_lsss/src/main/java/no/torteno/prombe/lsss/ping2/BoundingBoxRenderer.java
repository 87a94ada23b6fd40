/*
 * Draws the bounding box layer's corners as a black wireframe box, saving polygon and line state
 * before switching to line mode and restoring it afterwards; nothing is drawn until the layer has
 * fitted corners.
 */
package no.torteno.prombe.lsss.ping2;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.graphics.GLUtils;
import no.torteno.tools.graphics.canvas.Renderable;
import no.torteno.tools.math.vector.Vec3;

class BoundingBoxRenderer extends Renderable {

    private final BoundingBoxLayer layer;

    BoundingBoxRenderer(BoundingBoxLayer layer) {
        this.layer = layer;
    }

    @Override
    protected void draw(GL2 gl2) {
        List<Vec3> corners = layer.updateVisibility();
        if (corners.isEmpty()) {
            return;
        }
        gl2.glColor3f(0, 0, 0);
        gl2.glPushAttrib(GL2.GL_POLYGON_BIT | GL2.GL_LINE_BIT);
        gl2.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        GLUtils.drawBox(gl2, corners);
        gl2.glPopAttrib();
    }

}
