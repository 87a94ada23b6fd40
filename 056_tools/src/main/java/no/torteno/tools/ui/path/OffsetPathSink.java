/*
 * Offsets each point sideways by offset, along the normal of the chord across a sliding window of
 * 2 × window + 1 points centred on it. Nothing is emitted until the window fills; the first window
 * serves its first window + 1 points, each later point emits the centre, and finish emits the
 * remaining points using the last chord.
 */
package no.torteno.tools.ui.path;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.MathUtils;

public class OffsetPathSink extends PathSink {
    private final PathSink next;
    private final double offset;
    private final int window;

    private final List<Point2D> points = new ArrayList<>();
    private boolean ready;

    public OffsetPathSink(PathSink next, double offset, int window) {

        if (window <= 0) {
            throw new IllegalArgumentException();
        }
        this.next = next;
        this.offset = offset;
        this.window = window;
    }

    @Override
    public void lineTo(int x, int y) {
        lineTo(new Point2D.Double(x, y));
    }

    @Override
    public void lineTo(double x, double y) {
        lineTo(new Point2D.Double(x, y));
    }

    @Override
    public void lineTo(Point2D p) {
        // Example with window 1: p0, p1, p2 emit p0 and p1 along chord p0 to p2; p3 makes the list
        // p1, p2, p3 and emits p2 along chord p1 to p3.
        if (ready) {
            points.remove(0);
            points.add(p);
            emitOffset(points.get(window));
        } else {
            points.add(p);
            if (points.size() == window * 2 + 1) {
                for (int i = 0; i <= window; i++) {
                    emitOffset(points.get(i));
                }
                ready = true;
            }
        }
    }

    private void emitOffset(Point2D p) {
        Point2D a = points.get(0);
        Point2D b = points.get(points.size() - 1);
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();

        double length = MathUtils.length(dx, dy);
        // A zero-length chord skips the point, as with a single buffered point at finish.
        if (length == 0) {
            return;
        }

        double scale = offset / length;

        double lx = p.getX() + dy * scale;
        double ly = p.getY() - dx * scale;

        next.lineTo(lx, ly);
    }

    @Override
    public void finish() {

        for (int i = ready ? window + 1 : 0; i < points.size(); i++) {
            emitOffset(points.get(i));
        }
        points.clear();
        ready = false;
        next.finish();
    }
}
