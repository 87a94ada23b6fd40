package no.torteno.tools.region;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.GLDrawableFactory;
import com.jogamp.opengl.GLException;
import com.jogamp.opengl.GLOffscreenAutoDrawable;
import com.jogamp.opengl.GLProfile;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Static helpers. quad, rectangle, rectangleOffset, cube's vertex emitters and vertexList emit
 * vertices only and need the caller's glBegin. vertices, verticesOffset, verticesStream, line,
 * triangle and cube open and close their own.
 */
public class GlHelper {

    private GlHelper() {
    }

    /**
     * @return true if JOGL startup was successful and we can make graphics.
     */
    public static boolean isAvailable() {
        try {
            // GLProfile.getDefault throws GLException when no profile can be initialized, which is
            // reported as unavailable.
            GLProfile.getDefault();
            return true;
        } catch (GLException e) {
            return false;
        }
    }

    public static void setColor(GL2 gl, Color color) {
        // Channels 0..255 map to 0..1, so 128 gives about 0.502. Alpha is ignored.
        gl.glColor3f((float) color.getRed() / 255, (float) color.getGreen() / 255, (float) color.getBlue() / 255);
    }

    /**
     * Emit a GL vertex for a 3D {@link Vector3}.
     *
     * @param gl
     * @param p
     */
    public static void vertex3(GL2 gl, Vector3 p) {
        gl.glVertex3f(p.x, p.y, p.z);
    }

    /**
     * Emit a GL vertex for a {@link Point2D}.
     *
     * @param gl
     * @param p
     */
    public static void vertex(GL2 gl, Point2D p) {
        gl.glVertex2d(p.getX(), p.getY());
    }

    /**
     * Emit a GL vertex for a {@link Point2D} offset by the given vector.
     *
     * @param gl
     * @param p
     * @param offset
     */
    public static void vertexOffset(GL2 gl, Point2D p, Point2D offset) {
        // For example, point (500123.25, 10) with offset (500000, 0) emits (123.25, 10), which
        // single precision keeps exactly.
        gl.glVertex2d(p.getX() - offset.getX(), p.getY() - offset.getY());
    }

    /**
     * Emit GL points for a collection of points.
     *
     * @param gl
     * @param points
     */
    public static void vertices(GL2 gl, Collection<? extends Point2D> points) {
        // Opens its own GL_POINTS block, so it must not be called inside another glBegin.
        gl.glBegin(GL2.GL_POINTS);
        points.forEach(p -> GlHelper.vertex(gl, p));
        gl.glEnd();
    }

    /**
     * Emit a GL vertex for a collection of points with all points offset. The
     * offset compensation is useful when using single precision GL vertices
     * with large coordinates to avoid degeneration.
     *
     * @param gl
     * @param points
     * @param offset
     */
    public static void verticesOffset(GL2 gl, Collection<? extends Point2D> points, Point2D offset) {
        gl.glBegin(GL2.GL_POINTS);
        points.forEach(p -> GlHelper.vertexOffset(gl, p, offset));
        gl.glEnd();
    }

    /**
     * Emit a GL vertex for a stream of points with all points offset. The
     * offset compensation is useful when using single precision GL vertices
     * with large coordinates to avoid degeneration.
     *
     * @param gl
     * @param stream
     * @param offset
     */
    public static void verticesStream(GL2 gl, Stream<? extends Point2D> stream, Point2D offset) {
        gl.glBegin(GL2.GL_POINTS);
        stream.forEach(p -> GlHelper.vertexOffset(gl, p, offset));
        gl.glEnd();
    }

    /**
     * Emit GL vertices for a rectangle offset by a point. The offset
     * compensation is useful when using single precision GL vertices with large
     * coordinates to avoid degeneration.
     *
     * @param gl
     * @param rect
     * @param offset
     */
    public static void rectangleOffset(GL2 gl, Rectangle2D rect, Point2D offset) {
        quad(gl, rect.getX() - offset.getX(), rect.getY() - offset.getY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * Emit GL vertices for a quad.
     *
     * @param gl
     * @param rect
     */
    public static void rectangle(GL2 gl, Rectangle2D rect) {
        quad(gl, rect.getMinX(), rect.getMinY(), rect.getWidth(), rect.getHeight());
    }

    /**
     * Emits four corners without glBegin; the caller must have a block such as GL_QUADS open. With
     * positive w and h and y up, the order is counterclockwise.
     */
    public static void quad(GL2 gl, double x, double y, double w, double h) {
        double x2 = x + w;
        double y2 = y + h;
        gl.glVertex2d(x, y);
        gl.glVertex2d(x2, y);
        gl.glVertex2d(x2, y2);
        gl.glVertex2d(x, y2);
    }

    public static void line(GL2 gl, double x, double y, double x2, double y2) {
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex2d(x, y);
        gl.glVertex2d(x2, y2);
        gl.glEnd();
    }

    public static void triangle(GL2 gl, Vector3 a, Vector3 b, Vector3 c) {
        gl.glBegin(GL2.GL_TRIANGLES);
        // The normal is set first because it applies only to vertices emitted after it.
        Vector3 n = normal(a, b, c);
        gl.glNormal3f(n.x, n.y, n.z);
        vertex3(gl, a);
        vertex3(gl, b);
        vertex3(gl, c);
        gl.glEnd();
    }

    /**
     * Not normalized; its length is twice the triangle area and zero for collinear points. The
     * operand order ab, bc decides which side it faces, and swapping them flips lighting.
     */
    public static Vector3 normal(Vector3 a, Vector3 b, Vector3 c) {
        Vector3 ab = b.subtract(a);
        Vector3 bc = c.subtract(b);
        return ab.cross(bc);
    }

    /**
     * Each array is read from index 0 and needs four floats. A lightPos w of 0 makes a directional
     * light.
     */
    public static void enableLighting(GL2 gl, float[] lightColor, float[] lightPos, float[] materialColor) {
        gl.glEnable(GL2.GL_LIGHTING);
        gl.glShadeModel(GL2.GL_SMOOTH);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, lightColor, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, lightPos, 0);
        gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor, 0);
        gl.glEnable(GL2.GL_LIGHT0);
        // Rescales normals such as those from normal() that are not unit length.
        gl.glEnable(GL2.GL_NORMALIZE);
    }

    /**
     * Leaves GL_NORMALIZE and the smooth shade model enabled.
     */
    public static void disableLighting(GL2 gl) {
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glDisable(GL2.GL_LIGHT0);
    }

    /**
     * Draw a cube from its eight corner points.
     *
     * @param gl
     * @param points
     */
    public static void cube(GL2 gl, List<Vector3> points) {
        // Needs at least eight points in box's order: 0..3 is one face, and 4..7 is the opposite
        // face with 4 facing 0, 5 facing 1, and so on. No normals are emitted.
        gl.glBegin(GL2.GL_QUADS);

        // front face
        vertex3(gl, points.get(0));
        vertex3(gl, points.get(1));
        vertex3(gl, points.get(2));
        vertex3(gl, points.get(3));

        // right face
        vertex3(gl, points.get(1));
        vertex3(gl, points.get(5));
        vertex3(gl, points.get(6));
        vertex3(gl, points.get(2));

        // top face
        vertex3(gl, points.get(2));
        vertex3(gl, points.get(6));
        vertex3(gl, points.get(7));
        vertex3(gl, points.get(3));

        // left face
        vertex3(gl, points.get(3));
        vertex3(gl, points.get(7));
        vertex3(gl, points.get(4));
        vertex3(gl, points.get(0));

        // back face
        vertex3(gl, points.get(4));
        vertex3(gl, points.get(7));
        vertex3(gl, points.get(6));
        vertex3(gl, points.get(5));

        // bottom face
        vertex3(gl, points.get(5));
        vertex3(gl, points.get(1));
        vertex3(gl, points.get(0));
        vertex3(gl, points.get(4));

        gl.glEnd();
    }

    public static void box(GL2 gl, Vector3 position, Vector3 dimensions) {
        // Points 0..3 lie in the position.y plane, and 4..7 are the same corners shifted by
        // dimensions.y.
        Vector3 p0 = position;
        Vector3 p1 = position.add(dimensions.x, 0, 0);
        Vector3 p2 = position.add(dimensions.x, 0, dimensions.z);
        Vector3 p3 = position.add(0, 0, dimensions.z);
        Vector3 p4 = position.add(0, dimensions.y, 0);
        Vector3 p5 = position.add(dimensions.x, dimensions.y, 0);
        Vector3 p6 = position.add(dimensions);
        Vector3 p7 = position.add(0, dimensions.y, dimensions.z);
        cube(gl, Arrays.asList(p0, p1, p2, p3, p4, p5, p6, p7));
    }

    public static void vertexList(GL2 gl, List<Vector3> points) {
        // Emits vertices only; the caller brackets them with glBegin and glEnd.
        points.forEach(p -> gl.glVertex3f(p.x, p.y, p.z));
    }

    /**
     * Create a GL context suitable for non-GUI, non-animation rendering.
     *
     * @param profile GL version ID as given by {@link GLProfile},
     * e.g. {@link GLProfile#GL3}
     * @return a rendering context for the requested profile
     */
    public static GLContext createContext(String profile) {
        // Uses a fixed 256 x 256 offscreen surface, and the caller gets only its context, not the
        // drawable.
        GLProfile glProfile = GLProfile.get(profile);
        GLCapabilities capabilities = new GLCapabilities(glProfile);
        GLDrawableFactory factory = GLDrawableFactory.getFactory(glProfile);
        GLOffscreenAutoDrawable drawable = factory.createOffscreenAutoDrawable(null, capabilities, null, 256, 256);
        drawable.display();
        return drawable.getContext();
    }

}
