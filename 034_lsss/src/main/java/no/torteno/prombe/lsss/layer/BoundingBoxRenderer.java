/*
 * Draws the box corners as a black wireframe and skips the draw while the corner list is empty.
 */
package no.torteno.prombe.lsss.layer;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector3;

final class BoundingBoxRenderer extends SceneNode {

    private final BoundingBox box;

    BoundingBoxRenderer(BoundingBox box) {
        this.box = box;
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        List<Vector3> points = box.getCorners();
        if (points.isEmpty())
            return;

        gl.glColor3f(0, 0, 0);
        // Line and polygon state are saved first and restored afterwards, so line mode does not
        // leak into later nodes.
        gl.glPushAttrib(GL2.GL_LINE_BIT | GL2.GL_POLYGON_BIT);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        GlUtil.drawCube(gl, points);
        gl.glPopAttrib();
    }
}
