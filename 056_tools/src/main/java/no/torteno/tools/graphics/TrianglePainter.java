/*
 * Static OpenGL helpers that must be called in a fixed order on the same GL2: begin, then triangle
 * for each face, then end.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.region.GlHelper;

/**
 * Draws lit, outlined triangles: between begin and end, each triangle is filled in the fill colour under a light of
 * the shade colour from above (the tool library's {@link GlHelper} lighting) and outlined in the line colour.
 * Colours are RGBA.
 */
public final class TrianglePainter {
    /**
     * A w of 0 makes the light directional, shining along the z axis rather than from a point.
     */
    private static final float[] LIGHT_FROM_ABOVE = {0, 0, 1, 0};

    private TrianglePainter() {
    }

    public static void begin(GL2 gl, float[] fillColor, float[] lineColor, float[] shadeColor) {
        // The current colour is what the unlit outlines use; the fill colour is handed to
        // GlHelper.enableLighting instead.
        gl.glColor4fv(lineColor, 0);
        // Pushes filled faces slightly back in depth, so outlines drawn on the same vertices are
        // not hidden by them.
        gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
        gl.glPolygonOffset(1, 1);
        GlHelper.enableLighting(gl, shadeColor, LIGHT_FROM_ABOVE, fillColor);
    }

    public static void triangle(GL2 gl, Vector3 a, Vector3 b, Vector3 c) {
        GlHelper.triangle(gl, a, b, c);
        // Lighting is off only for the line loop, so the outline takes the flat current colour.
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glBegin(GL2.GL_LINE_LOOP);
        GlHelper.vertex3(gl, a);
        GlHelper.vertex3(gl, b);
        GlHelper.vertex3(gl, c);
        gl.glEnd();
        gl.glEnable(GL2.GL_LIGHTING);
    }

    public static void end(GL2 gl) {
        GlHelper.disableLighting(gl);
        gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
    }
}
