/*
 * Draws the cursor as a red vertical line through the full plot height at its x, plus an 8-pixel
 * point at (x, y). Nothing is drawn while the overlay holds no position.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL2;

import no.torteno.tools.FloatUtils;

/** Рендер линии позиции мыши. */
class MousePositionRenderer extends no.torteno.tools.gl.scene.Renderer {
    private final MousePositionOverlay overlay;

    MousePositionRenderer(MousePositionOverlay overlay) {
        this.overlay = overlay;
    }

    protected void draw(GL2 gl) {
        MousePosition position = overlay.getPosition();
        if (position == null) {
            return;
        }

        // Opacity falls as |z| grows: fully opaque up to 1 and fading to 0 at 2. For example, z
        // 1.5 gives alpha 0.5.
        float dist = 2.0f - Math.abs(position.z);
        float alpha = FloatUtils.clamp(dist, 0.0f, 1.0f);

        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1.0f, 0.0f, 0.0f, alpha);

        gl.glLineWidth(2.0f);
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex2f(position.x, -1.0f);
        gl.glVertex2f(position.x, 1.0f);
        gl.glEnd();

        gl.glPointSize(8.0f);
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex2f(position.x, position.y);
        gl.glEnd();

        gl.glDisable(GL2.GL_BLEND);
    }
}
