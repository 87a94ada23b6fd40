/*
 * Builds a horizontal bounding rectangle and a vertical range for a rotated 3D box. The
 * constructor takes the points from cornerPoints and maps each point's X and Y through
 * GeoMath.offset from the projection point. It keeps the minimum and maximum of the mapped
 * coordinates and hands them to an ExtentCorrection. The Z values of the unmapped points make up
 * the bounds interval, and the getters return results fixed at construction.
 */
package no.torteno.promus.lsss.c.a.a.render;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.FloatRangeBuilder;

final class CorrectedBox {
    private final Point2D center;
    private final Point2D extent;
    private final FloatInterval bounds;

    CorrectedBox(GeoPoint projection, Vector3 center, Vector3 extent, float rotation, ExtentCorrection correction) {
        // The limits start at the opposite infinities so that the first mapped point sets all four
        // of them.
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        var box = new FloatRangeBuilder();
        for (var point : cornerPoints(center, extent, rotation)) {
            var projected = GeoMath.offset(projection, new Point2D.Double(point.getX(), point.getY()));
            minX = Math.min(projected.getX(), minX);
            maxX = Math.max(projected.getX(), maxX);
            minY = Math.min(projected.getY(), minY);
            maxY = Math.max(projected.getY(), maxY);
            // Z comes from the unmapped point. With rotation 0, center at the origin and extent
            // (2, 4, 6), every Z is 3 or -3, so bounds spans -3 to 3.
            box.include(point.getZ());
        }
        double left = correction.adjustMinX(minX);
        double right = correction.adjustMaxX(maxX);
        double bottom = correction.adjustMinY(minY);
        double top = correction.adjustMaxY(maxY);
        // Center is the midpoint of the corrected edges and extent is their span. A corrected left
        // of -10 and right of 30 give center X 10 and extent X 40.
        this.center = new Point2D.Double(0.5 * (left + right), 0.5 * (bottom + top));
        this.extent = new Point2D.Double(right - left, top - bottom);
        this.bounds = box.toInterval();
    }

    Point2D getCenter() {
        return center;
    }

    Point2D getExtent() {
        return extent;
    }

    FloatInterval getBounds() {
        return bounds;
    }

    private static List<Vector3> cornerPoints(Vector3 center, Vector3 extent, float rotation) {
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        // These are the unit axes rotated by rotation radians about Z. The Z axis is left
        // unrotated, so the box only turns in the horizontal plane.
        var xRot = new Vector3(cos, sin, 0.0f);
        var yRot = new Vector3(-sin, cos, 0.0f);
        var zRot = new Vector3(0.0f, 0.0f, 1.0f);
        var xOffPos = xRot.scale(extent.getX()).add(yRot.scale(extent.getY())).add(zRot.scale(extent.getZ())).scale(0.5f);
        var xOffNeg = xRot.scale(-extent.getX()).subtract(yRot.scale(extent.getY())).add(zRot.scale(extent.getZ())).scale(0.5f);
        var yOffPos = xRot.scale(extent.getX()).add(yRot.scale(-extent.getY())).add(zRot.scale(extent.getZ())).scale(0.5f);
        var zOffPos = xRot.scale(extent.getX()).add(yRot.scale(extent.getY())).add(zRot.scale(-extent.getZ())).scale(0.5f);
        // Each of the four signed half-extent offsets is both added to and subtracted from the
        // center, giving eight points.
        return List.of(center.add(xOffPos), center.add(xOffNeg), center.add(yOffPos), center.add(zOffPos),
                center.subtract(xOffPos), center.subtract(xOffNeg), center.subtract(yOffPos), center.subtract(zOffPos));
    }

    /**
     * A shared DefaultExtentCorrection instance that callers can pass as the correction argument.
     */
    static final ExtentCorrection defaultCorrection = new DefaultExtentCorrection();
}
