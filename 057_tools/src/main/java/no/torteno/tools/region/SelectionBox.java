/*
 * Holds the two screen-space corners of a drag selection and draws them as a dashed outline. A
 * controller calls begin on press, extend while dragging, shift to nudge and reset to clear, and
 * each of these calls notifyChanged so the node can be redrawn. drawSelf maps both corners to
 * world positions through the supplied projector and draws nothing until both corners are set.
 */
package no.torteno.tools.region;

import com.jogamp.opengl.GL2;

import java.awt.Point;
import java.util.function.Function;

import no.torteno.tools.gl.shader.VisibilityNode;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Dashed box outlining a mouse selection between two screen points.
 */
public class SelectionBox extends VisibilityNode {
    /**
     * Maps a screen point to a world position; drawSelf calls it twice per frame, once for each
     * corner.
     */
    private final Function<Point, Vector3> projector;
    @Nullable
    Point start;
    @Nullable
    Point end;

    public SelectionBox(Function<Point, Vector3> projector) {
        this.projector = projector;
    }

    final void reset() {
        start = null;
        end = null;
        notifyChanged();
    }

    /**
     * Both corners start at the press point, so a press without a drag gives a box of zero size.
     */
    void begin(Point p) {
        start = p;
        end = p;
        notifyChanged();
    }

    /**
     * Moves only the start corner, leaving end where it is; with no selection begun it does
     * nothing and sends no notification.
     */
    final void shift(int dx, int dy) {
        if (start != null) {
            start = new Point(start.x + dx, start.y + dy);
            notifyChanged();
        }
    }

    void extend(Point p) {
        end = p;
        notifyChanged();
    }

    @Nullable
    public Point getStart() {
        return start;
    }

    @Nullable
    public Point getEnd() {
        return end;
    }

    @Override
    protected void drawSelf(GL2 gl) {
        if (start != null && end != null) {
            // Pushing all attribute bits lets the pop at the end undo the stipple, width,
            // depth-test and colour changes made below.
            gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
            gl.glEnable(GL2.GL_LINE_STIPPLE);
            gl.glLineWidth(1);
            // A factor of 2 stretches each bit of the pattern over two pixels along the line.
            gl.glLineStipple(2, (short) 0xAAAA);
            // Depth testing is off so the outline is drawn over the scene rather than hidden by
            // it.
            gl.glDisable(GL2.GL_DEPTH_TEST);
            gl.glColor3f(0, 0, 0);
            Vector3 startWorld = projector.apply(start);
            Vector3 endWorld = projector.apply(end);
            // The loop runs through six vertices that mix the coordinates of the two projected
            // corners and is closed back to the first vertex.
            gl.glBegin(GL2.GL_LINE_LOOP);
            gl.glVertex3f(startWorld.x, startWorld.y, startWorld.z);
            gl.glVertex3f(startWorld.x, endWorld.y, startWorld.z);
            gl.glVertex3f(startWorld.x, endWorld.y, endWorld.z);
            gl.glVertex3f(endWorld.x, endWorld.y, endWorld.z);
            gl.glVertex3f(endWorld.x, startWorld.y, endWorld.z);
            gl.glVertex3f(endWorld.x, startWorld.y, startWorld.z);
            gl.glEnd();
            gl.glPopAttrib();
        }
    }
}
