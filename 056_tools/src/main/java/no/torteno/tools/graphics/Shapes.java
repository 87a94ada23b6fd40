/*
 * Adds polygons to Java 2D paths as one moveTo, a lineTo for each further point and a closePath.
 */
package no.torteno.tools.graphics;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

/**
 * Java 2D path helpers.
 */
public final class Shapes {

    private Shapes() {
    }

    /** Adds the closed polygon through the points, in order, to the path; no points add nothing. */
    public static void appendPolygon(Path2D path, List<? extends Point2D> points) {
        if (points.isEmpty()) {
            return;
        }
        path.moveTo(points.getFirst().getX(), points.getFirst().getY());
        // subList(1, ...) skips the starting point; a single point gives a moveTo and closePath
        // alone.
        for (Point2D point : points.subList(1, points.size())) {
            path.lineTo(point.getX(), point.getY());
        }
        path.closePath();
    }
}
