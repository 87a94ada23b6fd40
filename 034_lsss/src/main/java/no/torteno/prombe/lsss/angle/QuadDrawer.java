/*
 * Emits one immediate-mode quad covering -1..1 in x and y, with each corner multiplied component
 * by component by the given scale, so callers can widen it by the geometry ratio.
 */
package no.torteno.prombe.lsss.angle;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.geometry.Vector3;

final class QuadDrawer {
    static final float SCALE = 1.0f;
    /**
     * The corners run counter-clockwise, starting at the bottom left.
     */
    private static final Vector3[] CORNERS = new Vector3[]{new Vector3(-1.0f, -1.0f, 0.0f), new Vector3(1.0f, -1.0f, 0.0f), new Vector3(1.0f, 1.0f, 0.0f), new Vector3(-1.0f, 1.0f, 0.0f)};

    private QuadDrawer() {
    }

    static void drawQuad(GL2 gl, Vector3 scale) {
        gl.glBegin(GL2.GL_QUADS);
        QuadDrawer.drawCorner(gl, 0, scale);
        QuadDrawer.drawCorner(gl, 1, scale);
        QuadDrawer.drawCorner(gl, 2, scale);
        QuadDrawer.drawCorner(gl, 3, scale);
        gl.glEnd();
    }

    private static void drawCorner(GL2 gl, int index, Vector3 scale) {
        gl.glVertex3f(CORNERS[index].getX() * scale.getX(), CORNERS[index].getY() * scale.getY(), CORNERS[index].getZ() * scale.getZ());
    }
}
