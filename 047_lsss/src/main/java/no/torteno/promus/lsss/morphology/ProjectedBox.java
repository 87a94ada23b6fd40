/*
 * Builds an axis-aligned footprint for a box rotated about the vertical axis. The constructor
 * forms eight points from the center, size and angle, then projects their horizontal coordinates
 * through the given projection. It widens the projected extent outward with the grid mapping. The
 * result is kept as a center and size in projected units, plus the vertical range of the points,
 * and is read through the getters once construction is done.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.range.FloatRangeBuilder;

/**
 * Computes and returns a projected box in terms of a bounding rectangle
 * and a depth range.
 */
public class ProjectedBox {
    /**
     * Set only by computeBounds during construction; center is the midpoint of the grid-widened
     * extent and size is its width and height.
     */
    private Point2D center;
    private Point2D size;
    private FloatRange bounds;
    static final GridMapping IDENTITY
            = new IdentityGrid();
    
    public ProjectedBox(
            Projection gridProjection,
            Position pos, Position size, 
            float angle,
            GridMapping mapping) {
        // The corners must exist before the bounds are computed, since computeBounds works only
        // from the corner list.
        List<Position> corners = computeCorners(pos, size, angle);
        computeBounds(gridProjection, corners, mapping);
    }

    private List<Position> computeCorners(
            Position pos, Position size, float angle) {

        List<Position> retVal = new ArrayList<Position>();
        // axisU and axisV are the horizontal axes rotated by angle radians about z; for an angle
        // of 0 they are the x and y unit vectors.
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);
        Position axisU = new Position(cosA, sinA, 0);
        Position axisV = new Position(-sinA, cosA, 0);
        Position axisZ = new Position(0, 0, 1);
        
        // Each offset is half of a box diagonal with one sign pattern; adding each of the four to
        // pos and subtracting it gives the eight returned points.
        Position toPlus = axisU.scale(size.x)
                .add(axisV.scale(size.y))
                .add(axisZ.scale(size.z)).scale(0.5f);
        Position toMinus1 = axisU.scale(-size.x)
                .subtract(axisV.scale(size.y))
                .add(axisZ.scale(size.z)).scale(0.5f);
        Position toMinus2 = axisU.scale(size.x)
                .add(axisV.scale(-size.y))
                .add(axisZ.scale(size.z)).scale(0.5f);
        Position toMinus3 = axisU.scale(size.x)
                .add(axisV.scale(size.y))
                .add(axisZ.scale(-size.z)).scale(0.5f);

        retVal.add(pos.add(toPlus));
        retVal.add(pos.add(toMinus1));
        retVal.add(pos.add(toMinus2));
        retVal.add(pos.add(toMinus3));

        retVal.add(pos.subtract(toPlus));
        retVal.add(pos.subtract(toMinus1));
        retVal.add(pos.subtract(toMinus2));
        retVal.add(pos.subtract(toMinus3));

        return retVal;
    }

    private void computeBounds(
            Projection gridProjection, 
            final List<Position> corners, 
            final GridMapping mapping) {
        // Starting at opposite infinities lets the first corner set both ends of each extent.
        double minX 
                = Double.POSITIVE_INFINITY;
        double maxX 
                = Double.NEGATIVE_INFINITY;
        double minY 
                = Double.POSITIVE_INFINITY;
        double maxY 
                = Double.NEGATIVE_INFINITY;     
        FloatRangeBuilder zRange
                = new FloatRangeBuilder();
        
        for (Position corner : corners) {
            // Only x and y pass through the projection; z goes into zRange unprojected.
            Projection proj 
                    = CoordinateTransforms.project(gridProjection,
                        new Point2D.Double(corner.x, corner.y));
            minX = Math.min(proj.getX(), minX);
            maxX = Math.max(proj.getX(), maxX);
            minY = Math.min(proj.getY(), minY);
            maxY = Math.max(proj.getY(), maxY);
            zRange.add(corner.z);
        }
        
        // Extend box to grid level. 
        double b0 
                = mapping.lowerX(minX);
        double b1
                = mapping.upperX(maxX);
        double c0
                = mapping.lowerY(minY);
        double c1
                = mapping.upperY(maxY);
        
        // For example, b0 = 10 and b1 = 30 give a center x of 20 and a size x of 20.
        center = new Point2D.Double(0.5 * (b0 + b1), 0.5 * (c0 + c1));
        size = new Point2D.Double(b1 - b0, c1 - c0);
        bounds = zRange.build();
    }

    public Point2D getCenter() {
        return center;
    }

    public Point2D getSize() {
        return size;
    }
    
    public FloatRange getBounds() {
        return bounds;
    }        
}
