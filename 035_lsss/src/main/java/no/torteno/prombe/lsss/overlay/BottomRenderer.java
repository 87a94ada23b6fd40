/*
 * Draws each of BottomOverlay's polylines as its own black line strip, 3 pixels wide, so the gaps
 * at zero depths stay empty.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL2;

/** Рендер контура дна. */
class BottomRenderer extends no.torteno.tools.gl.scene.Renderer {
    private final BottomOverlay overlay;

    BottomRenderer(BottomOverlay overlay) {
        this.overlay = overlay;
    }

    protected void draw(GL2 gl) {
        gl.glColor3f(0.0f, 0.0f, 0.0f);
        gl.glLineWidth(3.0f);

        // The overlay's current list is read on every draw.
        overlay.getPolylines().forEach(polyline -> {
            gl.glBegin(GL2.GL_LINE_STRIP);
            polyline.forEach(point -> gl.glVertex2f(point.getX(), point.getY()));
            gl.glEnd();
        });
    }
}
