/*
 * Draws a circular arc of radius 1 about the origin as a line strip. The arc is cached in a
 * display list that is rebuilt only after setArc changes a parameter. register must run with a GL
 * context before draw can compile and call the list.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

import java.util.List;

public final class ArcShape {

    private final DisplayList displayList = new DisplayList(this::drawArc);

    private int segments = 1;
    private double startAngle;
    private double endAngle;

    public void register(GL2 gl, List<GlResource> resources) {
        displayList.register(gl, resources);
    }

    public void setArc(int segments, double startAngle, double endAngle) {
        if (this.segments == segments
                && this.startAngle == startAngle
                && this.endAngle == endAngle) {
            return;
        }
        this.segments = segments;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        displayList.markDirty();
    }

    public void draw(GL2 gl) {
        displayList.call(gl);
    }

    private void drawArc(GL2 gl) {
        var start = Math.toRadians(startAngle);
        // Angles are in degrees. With 4 segments from 0 to 90 the step is 22.5 degrees, which
        // gives five vertices including both ends.
        var step = Math.toRadians(endAngle - startAngle) / segments;
        gl.glBegin(GL2.GL_LINE_STRIP);
        for (var i = 0; i <= segments; i++) {
            var angle = start + i * step;
            gl.glVertex2f((float) Math.cos(angle), (float) Math.sin(angle));
        }
        gl.glEnd();
    }
}
