/*
 * Shifts each segment of the polyline sideways by width and joins consecutive shifted segments at
 * their line intersection. The first point is only stored, the second emits the shifted start,
 * later points emit corners, and finish emits the last shifted end.
 */
package no.torteno.tools.ui.path;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import no.torteno.tools.MathUtils;
import no.torteno.tools.math.Geometry;

import org.jetbrains.annotations.Nullable;

/**
 * Moves every line segment by an offset, intersecting with the prior line.
 *
 * <pre>
 *     offset = 1
 *     0+++++1
 *          ++
 *        3+++2
 *     =>
 *     0+++++1     =>     0+++++1
 *          ++                  ++
 *            2                 ++
 *            ++                 ++
 *            ++                  2
 * </pre>
 */
public class OffsetLineFilter extends PathSink {
    private final PathSink next;
    private final double width;

    @Nullable
    private Point2D start;
    @Nullable
    private Point2D prev;
    @Nullable
    private Line2D prevLine;

    public OffsetLineFilter(PathSink next, double width) {
        this.next = next;
        this.width = width;
    }

    @Override
    public void lineTo(int x, int y) {
        lineTo((double) x, (double) y);
    }

    /**
     * Moves a to b along the normal (dy, -dx) scaled to length width; e.g. (0,0) to (10,0) with
     * width 2 gives (0,-2) to (10,-2). A zero-length segment is returned unshifted.
     */
    private Line2D offsetLine(Point2D a, Point2D b) {
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double length = MathUtils.length(dx, dy);
        if (length == 0) {
            return new Line2D.Double(a, b);
        }
        double scale = width / length;
        dx *= scale;
        dy *= scale;

        return new Line2D.Double(
                a.getX() + dy, a.getY() - dx,
                b.getX() + dy, b.getY() - dx
        );
    }

    @Override
    public void lineTo(double x, double y) {
        Point2D.Double p = new Point2D.Double(x, y);
        if (start == null) {
            start = p;
        } else {
            if (prev == null || prevLine == null) {
                prev = p;
                prevLine = offsetLine(start, prev);
                next.lineTo(prevLine.getP1());
            } else {
                Line2D line = offsetLine(prev, p);
                Point2D inters = Geometry.lineIntersection(prevLine, line);
                // If lineIntersection returns null, p is dropped and prev stays, so the next point
                // is joined to the old prev.
                if (inters != null) {
                    // Corners 5 or more units from the new segment's shifted end are not emitted,
                    // yet prev still advances.
                    if (inters.distance(line.getP2()) < 5) {
                        next.lineTo(inters);
                    }
                    prev = p;
                    prevLine = line;
                }
            }
        }
    }

    @Override
    public void finish() {
        // Null when fewer than two points arrived since the last finish, and then nothing is
        // emitted.
        if (prevLine != null) {
            next.lineTo(prevLine.getP2());
        }
        start = null;
        prev = null;
        prevLine = null;
        next.finish();
    }
}
