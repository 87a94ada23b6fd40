/*
 * Static helpers for fixed-function OpenGL drawing through GL2: colour and vertex output from AWT
 * points and Vector3s, point batches, rectangles, lines, triangles, boxes, lighting setup and an
 * offscreen context. Most helpers wrap their vertices in glBegin and glEnd. fillRect and
 * drawVertices emit bare vertices and must be called inside a block the caller opens. drawBox
 * builds eight corners and passes them to drawCube.
 */
package no.torteno.tools.graphics;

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
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.tools.math.geometry.Vector3;

public final class GlUtil {

    private GlUtil() {
    }

    public static boolean isSupported() {
        try {
            // Getting the default profile throws GLException when no OpenGL profile is available,
            // and that case maps to false.
            GLProfile.getDefault();
            return true;
        } catch (GLException e) {
            return false;
        }
    }

    public static void setColor(GL2 gl, Color color) {
        // AWT components run from 0 to 255 and are scaled to 0 to 1, so red 255 becomes 1.0. Alpha
        // is dropped.
        gl.glColor3f(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f);
    }

    public static void vertex(GL2 gl, Vector3 v) {
        gl.glVertex3f(v.getX(), v.getY(), v.getZ());
    }

    public static void vertex2D(GL2 gl, Point2D p) {
        gl.glVertex2d(p.getX(), p.getY());
    }

    public static void vertexDifference(GL2 gl, Point2D p0, Point2D p1) {
        // Emits p0 relative to p1: p0 (5, 7) with p1 (2, 3) gives vertex (3, 4).
        gl.glVertex2d(p0.getX() - p1.getX(), p0.getY() - p1.getY());
    }

    public static void vertices(GL2 gl, Collection<? extends Point2D> points) {
        gl.glBegin(GL2.GL_POINTS);
        points.forEach(p0 -> vertex2D(gl, p0));
        gl.glEnd();
    }

    public static void verticesOffset(GL2 gl, Collection<? extends Point2D> points, Point2D offset) {
        gl.glBegin(GL2.GL_POINTS);
        points.forEach(p0 -> vertexDifference(gl, p0, offset));
        gl.glEnd();
    }

    public static void verticesStream(GL2 gl, Stream<? extends Point2D> points, Point2D offset) {
        gl.glBegin(GL2.GL_POINTS);
        // This consumes the stream, so the same stream cannot be passed again.
        points.forEach(p0 -> vertexDifference(gl, p0, offset));
        gl.glEnd();
    }

    public static void fillRectangleOffset(GL2 gl, Rectangle2D r, Point2D offset) {
        fillRect(gl, r.getX() - offset.getX(), r.getY() - offset.getY(), r.getWidth(), r.getHeight());
    }

    public static void fillRectangle(GL2 gl, Rectangle2D r) {
        fillRect(gl, r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight());
    }

    public static void fillRect(GL2 gl, double x, double y, double w, double h) {
        // Emits the corners in the order (x, y), (x+w, y), (x+w, y+h), (x, y+h) without glBegin.
        // Calls must sit inside a GL_QUADS block, which lets many rectangles share one block.
        var x1 = x + w;
        var y1 = y + h;
        gl.glVertex2d(x, y);
        gl.glVertex2d(x1, y);
        gl.glVertex2d(x1, y1);
        gl.glVertex2d(x, y1);
    }

    public static void drawLine(GL2 gl, double x0, double y0, double x1, double y1) {
        gl.glBegin(GL2.GL_LINES);
        gl.glVertex2d(x0, y0);
        gl.glVertex2d(x1, y1);
        gl.glEnd();
    }

    public static void drawTriangle(GL2 gl, Vector3 a, Vector3 b, Vector3 c) {
        gl.glBegin(GL2.GL_TRIANGLES);
        // One flat normal covers the whole triangle, and its length is left as computed.
        var n = faceNormal(a, b, c);
        gl.glNormal3f(n.getX(), n.getY(), n.getZ());
        vertex(gl, a);
        vertex(gl, b);
        vertex(gl, c);
        gl.glEnd();
    }

    public static void drawBox(GL2 gl, Vector3 a, Vector3 d) {
        // Corners 0 to 3 lie in the plane y = a.y and corners 4 to 7 at a.y + d.y. Each upper
        // corner sits directly above the one four places earlier, which is the order drawCube
        // expects.
        var b = a.add(d.getX(), 0, 0);
        var c = a.add(d.getX(), 0, d.getZ());
        var s = a.add(0, 0, d.getZ());
        var e = a.add(0, d.getY(), 0);
        var f = a.add(d.getX(), d.getY(), 0);
        var g = a.add(d);
        var h = a.add(0, d.getY(), d.getZ());
        drawCube(gl, List.of(a, b, c, s, e, f, g, h));
    }

    private static Vector3 faceNormal(Vector3 a, Vector3 b, Vector3 c) {
        // This is the cross product of edges b-a and c-b. By the right-hand rule it faces the
        // viewer when a, b, c run counter-clockwise, and its length is twice the triangle's area.
        var v1 = b.subtract(a);
        var v2 = c.subtract(b);
        return v1.cross(v2);
    }

    public static void setupLighting(GL2 gl, float[] diffuse, float[] position, float[] material) {
        // Each array is read from offset 0 with four values for diffuse, position and material.
        // GL_NORMALIZE rescales normals such as the unnormalised ones from drawTriangle.
        gl.glEnable(GL2.GL_LIGHTING);
        gl.glShadeModel(GL2.GL_SMOOTH);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_DIFFUSE, diffuse, 0);
        gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, position, 0);
        gl.glMaterialfv(GL2.GL_FRONT, GL2.GL_AMBIENT_AND_DIFFUSE, material, 0);
        gl.glEnable(GL2.GL_LIGHT0);
        gl.glEnable(GL2.GL_NORMALIZE);
    }

    public static void disableLighting(GL2 gl) {
        // Shading model and GL_NORMALIZE stay as setupLighting left them.
        gl.glDisable(GL2.GL_LIGHTING);
        gl.glDisable(GL2.GL_LIGHT0);
    }

    /**
     * Draws the six faces of a box from its eight corners.
     */
    public static void drawCube(GL2 gl, List<Vector3> corners) {
        // Draws six quads of four vertices, 24 in all. The list needs at least eight corners,
        // indexed the way drawBox builds them.
        gl.glBegin(GL2.GL_QUADS);
        vertex(gl, corners.get(0));
        vertex(gl, corners.get(1));
        vertex(gl, corners.get(2));
        vertex(gl, corners.get(3));
        vertex(gl, corners.get(1));
        vertex(gl, corners.get(5));
        vertex(gl, corners.get(6));
        vertex(gl, corners.get(2));
        vertex(gl, corners.get(2));
        vertex(gl, corners.get(6));
        vertex(gl, corners.get(7));
        vertex(gl, corners.get(3));
        vertex(gl, corners.get(3));
        vertex(gl, corners.get(7));
        vertex(gl, corners.get(4));
        vertex(gl, corners.get(0));
        vertex(gl, corners.get(4));
        vertex(gl, corners.get(7));
        vertex(gl, corners.get(6));
        vertex(gl, corners.get(5));
        vertex(gl, corners.get(5));
        vertex(gl, corners.get(1));
        vertex(gl, corners.get(0));
        vertex(gl, corners.get(4));
        gl.glEnd();
    }

    public static void drawVertices(GL2 gl, List<Vector3> points) {
        // Emits bare vertices; the caller supplies glBegin and glEnd, as LineStrip does.
        points.forEach(p -> vertex(gl, p));
    }

    /**
     * Convenience method to create an offscreen context and perform an initial display.
     *
     * @param id GL profile name
     * @return the drawable's context
     */
    public static GLContext createOffscreenContext(String id) {
        var profile = GLProfile.get(id);
        var capabilities = new GLCapabilities(profile);
        var factory = GLDrawableFactory.getFactory(profile);
        var width = 256;
        var height = 256;
        // A 256 by 256 drawable is enough to hold the context. display runs once so the context is
        // realised before it is returned.
        var offscreen = factory.createOffscreenAutoDrawable(null, capabilities, null, width, height);
        offscreen.display();
        return offscreen.getContext();
    }
}
