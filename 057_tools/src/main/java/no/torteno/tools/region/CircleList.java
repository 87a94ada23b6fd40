/*
 * Caches a unit circle outline as a display list and recompiles it only when the segment count
 * changes; init allocates the list id and setSegments draws it.
 */
package no.torteno.tools.region;

import com.jogamp.opengl.GL2;

public class CircleList {

    private int list;
    private int segments;

    public void init(GL2 gl) {
        list = gl.glGenLists(1);
        if (segments != 0) {
            compile(gl);
        }
    }

    public void setSegments(GL2 gl, int segments) {
        if (this.segments != segments) {
            this.segments = segments;
            compile(gl);
        }
        gl.glCallList(list);
    }

    private void compile(GL2 gl) {
        gl.glNewList(list, GL2.GL_COMPILE);
        drawCircle(gl);
        gl.glEndList();
    }

    private void drawCircle(GL2 gl) {
        gl.glBegin(GL2.GL_LINE_LOOP);
        // The loop stops short of 2π because GL_LINE_LOOP closes the outline; 4 segments give
        // points at 0, 90, 180 and 270 degrees.
        double step = 2 * Math.PI / segments;
        for (int i = 0; i < segments; i++) {
            double a = i * step;
            gl.glVertex2f((float) Math.cos(a), (float) Math.sin(a));
        }
        gl.glEnd();
    }
}
