/*
 * Draws a filled unit-radius sector as a quad strip compiled into a display list. The list is
 * rebuilt only after setArc changes the segment count or an angle. register must add it to the GL
 * resources before draw calls it.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.graphics.DisplayList;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.region.GlCommand;

public final class SectorRenderer implements GlCommand {

    private final DisplayList renderer = new DisplayList(this::drawFan);

    private int segments;
    private double startAngle;
    private double endAngle;

    public void register(GL2 gl, List<GlResource> resources) {
        renderer.register(gl, resources);
    }

    public void setArc(
            int segments,
            double startAngle,
            double endAngle) {

        // Unchanged arguments return early, so the display list is not marked dirty and recompiled
        // on every frame.
        if(this.segments == segments
                && this.startAngle == startAngle
                && this.endAngle == endAngle) {
            return;
        }

        this.segments = segments;
        this.startAngle = startAngle;
        this.endAngle = endAngle;

        renderer.markDirty();
    }

    private void drawFan(GL2 gl) {
        double start = Math.toRadians(startAngle);
        double range = Math.toRadians(endAngle) - start;

        gl.glBegin(GL2.GL_QUAD_STRIP);

        // Each step emits the centre and a rim point, so every quad has two corners at the centre.
        // Texture S runs from 0 at the centre to 1 at the rim, and T is the fraction along the
        // arc. For example, 4 segments from 0 to 90 put rim points at 0, 22.5, 45, 67.5 and 90
        // degrees.
        for(int i = 0; i <= segments; i++) {
            float t = i / (float) segments;
            double radians = start + range * t;

            float x = (float) Math.cos(radians);
            float y = (float) Math.sin(radians);

            gl.glTexCoord2f(0.0f, t);
            gl.glVertex2f(0.0f, 0.0f);

            gl.glTexCoord2f(1.0f, t);
            gl.glVertex2f(x, y);
        }

        gl.glEnd();
    }

    @Override
    public void draw(GL2 gl) {
        renderer.call(gl);
    }
}
