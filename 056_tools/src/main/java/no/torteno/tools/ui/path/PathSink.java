/*
 * Base type of a chain of path filters: points arrive through lineTo, finish ends the current
 * path, and a Point2D is forwarded as its double coordinates.
 */
package no.torteno.tools.ui.path;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

public abstract class PathSink {
    protected PathSink() {
    }

    public void lineTo(Point2D p) {
        lineTo(p.getX(), p.getY());
    }

    public abstract void lineTo(int x, int y);

    public abstract void lineTo(double x, double y);

    public abstract void finish();

    public static PathSink fromPath(Path2D path) {
        // order is important
        return new StepFiller(new CollinearMerger(new PathCollector(path)));
    }
}
