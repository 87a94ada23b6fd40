/*
 * Scene node that draws its points as one connected polyline with line width 3. The colour's x, y
 * and z are used as red, green and blue. The list is stored as given, and an empty list draws
 * nothing.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.render.scene.OneShotNode;
import no.torteno.tools.math.geometry.Vector3;

public final class LineStrip extends OneShotNode {

    private List<Vector3> points = List.of();
    private Vector3 color = new Vector3(0, 0, 1);

    public void setColor(Vector3 color) {
        this.color = color;
    }

    public void setPoints(List<Vector3> points) {
        this.points = points;
    }

    public void clear() {
        points = List.of();
    }

    @Override
    protected void drawContent(GL2 gl) {
        if (points.isEmpty()) {
            return;
        }
        gl.glColor3f(color.getX(), color.getY(), color.getZ());
        gl.glLineWidth(3f);
        gl.glBegin(GL2.GL_LINE_STRIP);
        GlUtil.drawVertices(gl, points);
        gl.glEnd();
    }
}
