/*
 * Inserts a corner point before any integer point that jumps more than one unit in x from the
 * previous one, then forwards the point; steps of at most one unit pass unchanged.
 */
package no.torteno.tools.ui.path;

/**
 * Adds extra line segments so we get a pixel in the corner.
 * <pre>
 *      0---1
 *          |
 *      =>  |     => 0---1
 *          2             |
 *                        |
 *                        |
 *                    2---3
 * </pre>
 */
public class StepFiller extends PathSink {
    private final PathSink next;
    private boolean started;
    private int lastX, lastY;

    public StepFiller(PathSink next) {
        this.next = next;
    }

    @Override
    public void lineTo(int x, int y) {
        if (!started) {
            started = true;
            next.lineTo(x, y);
            lastX = x;
            lastY = y;
            return;
        }

        int dx = x - lastX;
        // Example: (0,0) then (5,3) adds (4,0); (5,3) then (0,6) adds (4,6) before (0,6).
        if (dx > 1) {
            next.lineTo(x - 1, lastY);
        } else if (dx < -1) {
            next.lineTo(lastX - 1, y);
        }
        next.lineTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public void lineTo(double x, double y) {
        // The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        lineTo((int) x, (int) y);
    }

    @Override
    public void finish() {
        // Only started resets; the next point is forwarded as a new start.
        started = false;
        next.finish();
    }
}
