/*
 * Caches a unit-radius circular arc as an OpenGL display list and rebuilds it only when the
 * segment count or angles change. init allocates the list id and needs a current GL context;
 * setArc then recompiles if needed and draws the list.
 */
package no.torteno.tools.region;

import com.jogamp.opengl.GL2;

public class ArcList {

    private int list;
    private int segments;
    private double startAngle;
    private double endAngle;

    public void init(GL2 gl) {
        list = gl.glGenLists(1);
        // A zero segment count means no arc has been set yet, so compiling waits for setArc.
        if (segments != 0) {
            compile(gl);
        }
    }

    public void setArc(GL2 gl, int segments, double startAngle, double endAngle) {
        if (this.segments != segments || this.startAngle != startAngle || this.endAngle != endAngle) {
            this.segments = segments;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            compile(gl);
        }
        gl.glCallList(list);
    }

    private void compile(GL2 gl) {
        gl.glNewList(list, GL2.GL_COMPILE);
        drawArc(gl);
        gl.glEndList();
    }

    private void drawArc(GL2 gl) {
        double a0 = Math.toRadians(startAngle);
        // Angles are in degrees, e.g. 0 to 90 with 3 segments steps 30 degrees; the loop's <=
        // emits segments + 1 vertices so the end angle is reached.
        double step = Math.toRadians(endAngle - startAngle) / segments;
        gl.glBegin(GL2.GL_LINE_STRIP);
        for (int i = 0; i <= segments; i++) {
            double a = a0 + i * step;
            gl.glVertex2f((float) Math.cos(a), (float) Math.sin(a));
        }
        gl.glEnd();
    }
}
