/*
 * Keeps one GL display list holding a quad-strip fan over an angular sector. The texture's first
 * coordinate runs from 0 at the origin to 1 at the rim, and the second from 0 at the start angle
 * to 1 at the end angle. setSector recompiles only when the segment count or an angle differs.
 * create allocates the list and compiles it if a sector was already set.
 */
package no.torteno.plot.polar;

import com.jogamp.opengl.GL2;

import no.torteno.tools.gl.Shape;

public class SectorList implements Shape {
    private int list;
    private int segments;
    private double startAngle, endAngle;

    public void create(GL2 gl) {
        list = gl.glGenLists(1);

        // A segment count of 0 means no sector is set yet; compiling then would divide 0 by 0 in
        // the loop and give NaN coordinates.
        if (segments != 0)
            compile(gl);
    }

    public void setSector(GL2 gl, int segments, double startAngle, double endAngle) {
        if (this.segments == segments && this.startAngle == startAngle && this.endAngle == endAngle)
            return;

        this.segments = segments;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        compile(gl);
    }

    private void compile(GL2 gl) {
         gl.glNewList(list, GL2.GL_COMPILE);
         emitVertices(gl);
         gl.glEndList();
    }

    private void emitVertices(GL2 gl) {
        double a0 = Math.toRadians(startAngle);
        double da = Math.toRadians(endAngle) - a0;

        gl.glBegin(GL2.GL_QUAD_STRIP);
        for (int i = 0; i <= segments; i++) {
            // For example, 4 segments from -60 to 60 give t = 0, 0.25, 0.5, 0.75 and 1 at -60,
            // -30, 0, 30 and 60 degrees. Each step adds an origin vertex and a rim vertex, so the
            // strip forms one wedge per segment.
            float t = (float)i / segments;
            double rad = a0 + t * da;

            float x = (float)Math.cos(rad);
            float y = (float)Math.sin(rad);

            gl.glTexCoord2f(0, t);
            gl.glVertex2f(0, 0);
            gl.glTexCoord2f(1, t);
            gl.glVertex2f(x, y);
        }
        gl.glEnd();
    }

    public void draw(GL2 gl) {
        gl.glCallList(list);
    }
}
