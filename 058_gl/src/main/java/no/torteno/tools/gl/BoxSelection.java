/*
 * Draws a dashed box overlay between two screen points, turning each into a world position at
 * render time. Both points start null. Each mutator changes them and then calls refresh, and clear
 * sets both back to null so nothing is drawn.
 */
package no.torteno.tools.gl;

import com.jogamp.opengl.GL2;

import java.awt.Point;
import java.util.function.Function;

import no.torteno.tools.gl.scene.Overlay;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public class BoxSelection extends Overlay {

    /**
     * Applied to both corners on every render, so the drawn box follows later camera changes
     * without storing world positions.
     */
    private final Function<Point, Vector3> toWorld;
    @Nullable
    Point start;
    @Nullable
    Point end;

    public BoxSelection(Function<Point, Vector3> toWorld) {
        this.toWorld = toWorld;
    }

    final void clear() {
        start = null;
        end = null;
        refresh();
    }

    @Nullable
    public Point getStart() {
        return start;
    }

    /**
     * Starts a zero-size box: both corners are the same point until the end is moved.
     */
    private void beginAt(Point start) {
        this.start = start;
        this.end = start;
        refresh();
    }

    /**
     * Shifts only the start corner, and does nothing while no box has been started.
     */
    private void moveBy(int dx, int dy) {
        if (start != null) {
            start = new Point(start.x + dx, start.y + dy);
            refresh();
        }
    }

    @Nullable
    public Point getEnd() {
        return end;
    }

    private void setEnd(Point end) {
        this.end = end;
        refresh();
    }

    @Override
    protected void render(GL2 gl) {
        if (start == null || end == null) {
            return;
        }
        // Pushing all attribute state lets the final pop undo the stipple, line width, disabled
        // depth test and black colour. A stipple factor of 2 repeats each pattern bit over two
        // pixels.
        gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        gl.glLineWidth(1f);
        gl.glLineStipple(2, (short) 0xAAAA);
        gl.glDisable(GL2.GL_DEPTH_TEST);
        gl.glColor3f(0, 0, 0);
        Vector3 startWorld = toWorld.apply(start);
        Vector3 endWorld = toWorld.apply(this.end);
        // Joins six corners in a closed loop. When both world points share a z value, the loop
        // traces a rectangle with repeated corners.
        gl.glBegin(GL2.GL_LINE_LOOP);
        gl.glVertex3f(startWorld.getX(), startWorld.getY(), startWorld.getZ());
        gl.glVertex3f(startWorld.getX(), endWorld.getY(), startWorld.getZ());
        gl.glVertex3f(startWorld.getX(), endWorld.getY(), endWorld.getZ());
        gl.glVertex3f(endWorld.getX(), endWorld.getY(), endWorld.getZ());
        gl.glVertex3f(endWorld.getX(), startWorld.getY(), endWorld.getZ());
        gl.glVertex3f(endWorld.getX(), startWorld.getY(), startWorld.getZ());
        gl.glEnd();
        gl.glPopAttrib();
    }
}
