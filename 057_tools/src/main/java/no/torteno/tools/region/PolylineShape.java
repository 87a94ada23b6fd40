/*
 * Scene node that draws an ordered list of 3D points as one connected line strip, three pixels
 * wide, in a settable RGB color that defaults to blue.
 */
package no.torteno.tools.region;

import com.jogamp.opengl.GL2;

import java.util.Collections;
import java.util.List;

import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.gl.shader.VisibilityNode;

public class PolylineShape extends VisibilityNode {

    private List<Vector3> points = Collections.emptyList();
    private Vector3 color = new Vector3(0, 0, 1);

    public void setColor(Vector3 color) {
        this.color = color;
    }

    public void setPoints(List<Vector3> points) {
        this.points = points;
    }

    public void clear() {
        points = Collections.emptyList();
    }

    @Override
    protected void drawSelf(GL2 gl) {
        // An empty list, the default and the state after clear, draws nothing and leaves the GL
        // color and line width untouched.
        if (points.isEmpty()) {
            return;
        }
        gl.glColor3f(color.x, color.y, color.z);
        // The width is not restored afterwards, so later lines also draw 3 wide.
        gl.glLineWidth(3);
        gl.glBegin(GL2.GL_LINE_STRIP);
        GlHelper.vertexList(gl, points);
        gl.glEnd();
    }
}
