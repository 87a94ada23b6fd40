/*
 * Draws the tracked mouse position as a red vertical line across the full height, plus a point at
 * its depth. The alpha fades with distance from the ping plane.
 */
package no.torteno.prombe.lsss.angle;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector3;

final class MousePositionRenderer
extends SceneNode {
    private final MousePositionLayer layer;

    MousePositionRenderer(MousePositionLayer layer) {
        this.layer = layer;
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        // The position is read once into a local, because the layer can replace its volatile field
        // between the null check and the use.
        Vector3 pos = this.layer.getPosition();
        if (pos == null) {
            return;
        }
        // Fades out as the position moves away from the ping plane
        float a = Math.clamp(2.0f - Math.abs(pos.getZ()), 0.0f, 1.0f);
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(770, 771);
        gl.glColor4f(1.0f, 0.0f, 0.0f, a);
        gl.glLineWidth(2.0f);
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex2f(pos.getX(), -1.0f);
        gl.glVertex2f(pos.getX(), 1.0f);
        gl.glEnd();
        gl.glPointSize(8.0f);
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex2f(pos.getX(), pos.getY());
        gl.glEnd();
        gl.glDisable(GL.GL_BLEND);
    }
}
