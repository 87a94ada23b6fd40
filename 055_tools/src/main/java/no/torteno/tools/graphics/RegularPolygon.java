/*
 * Draws a closed regular polygon inscribed in the unit circle about the origin. It is cached in a
 * display list that is recompiled only when setSides changes the count.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

import java.util.List;

public final class RegularPolygon {

    private final DisplayList displayList = new DisplayList(this::drawPolygon);

    private int sides;

    public RegularPolygon(int sides) {
        this.sides = sides;
    }

    public void register(GL2 gl, List<GlResource> resources) {
        displayList.register(gl, resources);
    }

    public void setSides(int sides) {
        if (this.sides == sides) {
            return;
        }
        this.sides = sides;
        displayList.markDirty();
    }

    public void draw(GL2 gl) {
        displayList.call(gl);
    }

    private void drawPolygon(GL2 gl) {
        gl.glBegin(GL2.GL_LINE_LOOP);
        // The first vertex sits at angle 0, so four sides give (1, 0), (0, 1), (-1, 0), (0, -1).
        // GL_LINE_LOOP closes the last edge.
        var step = 2 * Math.PI / sides;
        for (var i = 0; i < sides; i++) {
            var angle = i * step;
            gl.glVertex2f((float) Math.cos(angle), (float) Math.sin(angle));
        }
        gl.glEnd();
    }
}
