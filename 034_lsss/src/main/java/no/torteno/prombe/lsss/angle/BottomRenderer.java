/*
 * Draws the bottom layer's segments as thick black line strips in immediate mode, one strip per
 * segment, reading the layer's current list on every frame.
 */
package no.torteno.prombe.lsss.angle;

import com.jogamp.opengl.GL2;

import no.torteno.tools.render.scene.SceneNode;

final class BottomRenderer
extends SceneNode {
    private final BottomLayer layer;

    BottomRenderer(BottomLayer layer) {
        this.layer = layer;
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        gl.glColor3f(0.0f, 0.0f, 0.0f);
        gl.glLineWidth(3.0f);
        // An empty list draws nothing, and a segment with two points draws a single line.
        this.layer.getSegments().forEach(segment -> {
            gl.glBegin(GL2.GL_LINE_STRIP);
            segment.forEach(el -> gl.glVertex2f(el.x, el.y));
            gl.glEnd();
        });
    }
}
