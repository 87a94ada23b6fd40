/*
 * Draws a square from -1 to 1 in x and y as one GL_QUADS primitive, with each corner multiplied
 * component by component by a scale vector. The shader overlays pass (aspect, 1, 1), which
 * stretches the square horizontally.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL2;

/**
 * Общий полноэкранный четырёхугольник для шейдеров.
 */
class Quad {
    static final float unit = 1.0f;
    private static final no.torteno.tools.math.geometry.Vector3[] corners = new no.torteno.tools.math.geometry.Vector3[]{
            new no.torteno.tools.math.geometry.Vector3(-unit, -unit, 0),
            new no.torteno.tools.math.geometry.Vector3(unit, -unit, 0),
            new no.torteno.tools.math.geometry.Vector3(unit, unit, 0),
            new no.torteno.tools.math.geometry.Vector3(-unit, unit, 0),
    };

    private Quad() {}

    /**
     * The corners go counter-clockwise from the bottom-left. For example, a scale of (1.5, 1, 1)
     * makes x span -1.5 to 1.5.
     */
    static void drawQuad(GL2 gl, no.torteno.tools.math.geometry.Vector3 scale) {
        gl.glBegin(GL2.GL_QUADS);
        drawCorner(gl, 0, scale);
        drawCorner(gl, 1, scale);
        drawCorner(gl, 2, scale);
        drawCorner(gl, 3, scale);
        gl.glEnd();
    }

    private static void drawCorner(GL2 gl, int index, no.torteno.tools.math.geometry.Vector3 scale) {
        gl.glVertex3f(
                corners[index].getX() * scale.getX(),
                corners[index].getY() * scale.getY(),
                corners[index].getZ() * scale.getZ());
    }

}
