/*
 * Final sink that appends incoming points to a Path2D: the first point after construction or
 * finish starts a subpath with moveTo, later ones use lineTo, and finish leaves the subpath open.
 */
package no.torteno.tools.ui.path;

import java.awt.geom.Path2D;

public class PathCollector extends PathSink {
    private final Path2D path;
    private boolean moved;

    public PathCollector(Path2D path) {
        super();
        this.path = path;
    }

    @Override
    public void lineTo(int x, int y) {
        lineTo((double) x, (double) y);
    }

    @Override
    public void lineTo(double x, double y) {
        if (!moved) {
            moved = true;
            path.moveTo(x, y);
        } else {
            path.lineTo(x, y);
        }
    }

    @Override
    public void finish() {
        moved = false;
    }
}
