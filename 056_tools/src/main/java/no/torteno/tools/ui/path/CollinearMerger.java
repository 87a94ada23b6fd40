/*
 * Collapses runs of collinear integer points into their extreme and final points. The first point
 * is forwarded as the anchor, the next fixes a direction (dx, dy), and later points on that line
 * only update their parameter t along it. When a point leaves the line, flushSegment emits the
 * farthest reach and the last position, the anchor moves to that last position, and a new
 * direction starts; finish flushes any open run.
 */
package no.torteno.tools.ui.path;

/**
 * Removes collinear parts of consecutive lines.
 * <pre>
 * l[0] ---- l[1]
 *         ============> l[0] ---- l[2]
 *                  l[2]
 * </pre>
 */
public class CollinearMerger extends PathSink {
    private final PathSink next;
    private boolean started;
    private int lastX, lastY;
    private boolean pending;
    private int dx, dy;

    private double minT, maxT;
    private double lastT;

    public CollinearMerger(PathSink next) {
        this.next = next;
    }

    @Override
    public void lineTo(int x, int y) {
        if (!started) {
            next.lineTo(x, y);
            started = true;
            lastX = x;
            lastY = y;
        } else if (!pending) {
            startSegment(x, y);
            // A point equal to the anchor gives a zero direction and is dropped, leaving the next
            // point to try again.
            pending = dx != 0 || dy != 0;
        } else {
            // Cross-product test for collinearity. Example: anchor (0,0), then (2,0), (5,0),
            // (3,0), (3,4): t becomes 2.5 then 1.5; (3,4) is off the line, so (5,0) and (3,0) are
            // emitted and the anchor becomes (3,0).
            if (dx * (y - lastY) == dy * (x - lastX)) {
                double t = dx != 0 ? (double) (x - lastX) / dx : (double) (y - lastY) / dy;
                if (t < minT) {
                    minT = t;
                } else if (t > maxT) {
                    maxT = t;
                }
                lastT = t;
            } else {
                flushSegment();
                // For a collinear integer point, t times dx and dy gives back its integer offsets;
                // rounding removes floating error.
                lastX += Math.round(lastT * dx);
                lastY += Math.round(lastT * dy);
                startSegment(x, y);
            }
        }
    }

    @Override
    public void lineTo(double x, double y) {
        lineTo((int) x, (int) y);
    }

    @Override
    public void finish() {
        if (pending) {
            flushSegment();
        }
        started = false;
        pending = false;
        next.finish();
    }

    private void startSegment(int x, int y) {
        dx = x - lastX;
        dy = y - lastY;
        minT = 0;
        maxT = 1;
        lastT = 1;
    }

    private void flushSegment() {
        if (lastT == maxT) {
            if (minT < 0) {
                // point outside segment
                emitAt(minT);
            }
            emitAt(lastT);
        } else {
            emitAt(maxT);
            if (minT < 0 && minT != lastT) {
                // point outside segment
                emitAt(minT);
            }
            emitAt(lastT);
        }
    }

    private void emitAt(double t) {
        next.lineTo(lastX + t * dx, lastY + t * dy);
    }
}
