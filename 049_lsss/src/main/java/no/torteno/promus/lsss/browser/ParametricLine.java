package no.torteno.promus.lsss.browser;

import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

/**
 * Line representation, represented by start point, direction and parameter boundaries.
 */
final class ParametricLine {
    final Vector3 start;
    final Vector3 direction;
    /**
     * Both are 0 after the default constructor.
     */
    float tMin;
    float tMax;

    /**
     * Default constructor, gives bounds creating a single point.
     */
    ParametricLine() {
        start = new Vector3(0, 0, 0);
        direction = new Vector3(0, 0, 0);
    }

    /**
     * Initializes parametric line from base and direction.
     *
     * @param start beginning of line
     * @param direction direction in which the line extends
     */
    ParametricLine(Vector3 start, Vector3 direction) {
        super();
        this.start = start;
        this.direction = direction;

        float minX = Float.NEGATIVE_INFINITY;
        float maxX = Float.POSITIVE_INFINITY;
        float minY = Float.NEGATIVE_INFINITY;
        float maxY = Float.POSITIVE_INFINITY;
        // Limit the line to the box 0..500 in x and -200..200 in y
        if (direction.getX() != 0) {
            minX = (0.0F - start.getX()) / direction.getX();
            maxX = (500.0F - start.getX()) / direction.getX();
        }

        if (direction.getY() != 0) {
            minY = (-200.0F - start.getY()) / direction.getY();
            maxY = (200.0F - start.getY()) / direction.getY();
        }

        // The parameter range is where the x and y ranges overlap.
        FloatInterval bounds = FloatInterval.of(minX, maxX).intersection(FloatInterval.of(minY, maxY));
        tMin = bounds.lo;
        tMax = bounds.hi;
    }
}
