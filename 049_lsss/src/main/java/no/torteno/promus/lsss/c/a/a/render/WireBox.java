/*
 * A wireframe box drawn in immediate-mode OpenGL, rotated about the z axis by an angle and
 * centered on a point. The constructor fixes the rotated axes; each draw computes the eight
 * corners and strokes the two end faces plus the four edges joining them.
 */
package no.torteno.promus.lsss.c.a.a.render;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.FloatBuffer;

import no.torteno.tools.graphics.scene.GlDrawable;
import no.torteno.tools.math.geometry.Vector3;

final class WireBox extends GlDrawable {

    private final Vector3 axisX;
    private final Vector3 axisY;
    private final Vector3 axisZ = new Vector3(0.0f, 0.0f, 1.0f);
    private final Vector3 center;
    /**
     * Used as full edge lengths: draw offsets each corner by half of each component, so (4, 2, 6)
     * spans 4 along axisX.
     */
    private final Vector3 halfExtent;
    private final Color color;

    WireBox(double angle, Vector3 center, Vector3 halfExtent, Color color) {
        // Angle π/2 turns axisX to (0, 1, 0) and axisY to (-1, 0, 0); the z axis does not rotate.
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        this.axisX = new Vector3(c, s, 0.0f);
        this.axisY = new Vector3(-s, c, 0.0f);
        this.center = center;
        this.halfExtent = halfExtent;
        this.color = color;
    }

    protected void draw(GL2 gl) {
        // compute the 8 corners of the box in world coordinates
        final Vector3[] corners = new Vector3[]{
            center.subtract(axisX.scale(halfExtent.x * 0.5f)).subtract(axisY.scale(halfExtent.y * 0.5f)).subtract(axisZ.scale(halfExtent.z * 0.5f)),
            center.subtract(axisX.scale(halfExtent.x * 0.5f)).subtract(axisY.scale(halfExtent.y * 0.5f)).add(axisZ.scale(halfExtent.z * 0.5f)),
            center.subtract(axisX.scale(halfExtent.x * 0.5f)).add(axisY.scale(halfExtent.y * 0.5f)).add(axisZ.scale(halfExtent.z * 0.5f)),
            center.subtract(axisX.scale(halfExtent.x * 0.5f)).add(axisY.scale(halfExtent.y * 0.5f)).subtract(axisZ.scale(halfExtent.z * 0.5f)),
            center.add(axisX.scale(halfExtent.x * 0.5f)).subtract(axisY.scale(halfExtent.y * 0.5f)).subtract(axisZ.scale(halfExtent.z * 0.5f)),
            center.add(axisX.scale(halfExtent.x * 0.5f)).subtract(axisY.scale(halfExtent.y * 0.5f)).add(axisZ.scale(halfExtent.z * 0.5f)),
            center.add(axisX.scale(halfExtent.x * 0.5f)).add(axisY.scale(halfExtent.y * 0.5f)).add(axisZ.scale(halfExtent.z * 0.5f)),
            center.add(axisX.scale(halfExtent.x * 0.5f)).add(axisY.scale(halfExtent.y * 0.5f)).subtract(axisZ.scale(halfExtent.z * 0.5f))
        };

        // draw the outlines
        gl.glColor3fv(FloatBuffer.wrap(color.getComponents(null)));
        // Lines are 3 pixels wide; the color just set uses only the first three of getComponents'
        // values, so alpha is ignored.
        gl.glLineWidth(3.0f);
        // Corners 0 to 3 share the -axisX side and form a rectangle loop there; 4 to 7 repeat it
        // on the +axisX side.
        gl.glBegin(GL2.GL_LINE_LOOP);
        for (int i = 0; i < 4; ++i) {
            final Vector3 c = corners[i];
            gl.glVertex3f(c.x, c.y, c.z);
        }
        gl.glEnd();
        gl.glBegin(GL2.GL_LINE_LOOP);
        for (int i = 4; i < 8; ++i) {
            final Vector3 c = corners[i];
            gl.glVertex3f(c.x, c.y, c.z);
        }
        gl.glEnd();
        // Each pair i and i + 4 differs only in the sign of axisX, so these four lines are the
        // edges joining the two loops.
        gl.glBegin(GL2.GL_LINES);
        for (int i = 0; i < 4; ++i) {
            final Vector3 cmin = corners[i];
            gl.glVertex3f(cmin.x, cmin.y, cmin.z);
            final Vector3 cmax = corners[i + 4];
            gl.glVertex3f(cmax.x, cmax.y, cmax.z);
        }
        gl.glEnd();
    }

}
