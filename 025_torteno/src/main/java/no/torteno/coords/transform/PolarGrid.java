package no.torteno.coords.transform;

import java.awt.geom.Point2D;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.Point;
import no.torteno.profos.sonar.data.PolarPoint;
import no.torteno.profos.data.SonarRecord;
import no.torteno.tools.Maths;

import org.jspecify.annotations.Nullable;

/**
 * Transformation between Cartesian and polar coordinates for a grid.
 *
 */
public final class PolarGrid {

    /**
     * columns holds the sample count and rows the beam count. toCell compares them that way round.
     */
    private final int columns;
    private final int rows;
    private final double rangeStep;
    private final double angleStep;
    private final double angleOffset;
    private final int periodCount;

    /**
     * @param ping ping data
     */
    public PolarGrid(SonarRecord ping) {
        AngleRange zone = ping.getSource();
        this.columns = ping.getGrid().getSampleCount();
        this.rows = ping.getGrid().getBeamCount();
        this.rangeStep = ping.getCellRange();

        double startAngle = Math.toRadians(zone.getStart());
        double endAngle = Math.toRadians(zone.getEnd());
        // Negative when the sector end is below its start. periodCount uses the magnitude.
        this.angleStep = (endAngle - startAngle) / rows;

        // Beam 0 starts at this angle, and all angles are measured from it.
        this.angleOffset = Math.toRadians(ping.getDepth()) + startAngle;

        // number of angle steps in a full circle
        this.periodCount = Math.abs((int) Math.round(2.0 * Math.PI / angleStep));
    }

    /**
     * Convert an xy point to a cell
     *
     * @param point point in the ping
     * @return the cell, or null if outside the grid
     */
    public @Nullable Point toCell(final Point2D point) {
        // rowOf gives the sample number and is checked against the sample count. columnOf gives
        // the beam and is checked against the beam count.
        int row = rowOf(point);
        if (row >= columns) {
            return null;
        } else {
            int column = columnOf(point);
            if (column >= rows) {
                return null;
            } else {
                // Points are built as (beam, sample).
                return new Point(column, row);
            }
        }
    }

    public PolarPoint toPolar(final Point2D point) {
        double range = rangeOf(point);
        double angle = angleOf(point);
        return new PolarPoint(angle, range);
    }

    private double rangeOf(final Point2D point) {
        return normalizedRange(point.getX(), point.getY());
    }

    private double normalizedRange(double x, double y) {
        double distance = Maths.hypot(x, y);
        double normalized = distance / rangeStep;
        return normalized;
    }

    /**
     * Returns the row number of a beamformer item; i.e. beam samplenr
     *
     * @param point point in the ping
     * @return the row number.
     */
    private int rowOf(final Point2D point) {
        return (int) rangeOf(point);
    }

    /**
     * Returns the column number of a beamformer item; i.e. the beam number.
     *
     * @param point point in the ping
     * @return the column number.
     */
    public int columnOf(final Point2D point) {
        return (int) angleOf(point);
    }

    private double angleOf(final Point2D point) {
        return normalizedAngle(point.getX(), point.getY());
    }

    private double normalizedAngle(double x, double y) {
        double angle = Math.atan2(y, x);
        double ref = ((angle - angleOffset) / angleStep);
        // Wraps into one full turn of steps. Angles outside the sector give beam numbers at or
        // above the beam count, and toCell rejects those.
        double normalized = Maths.wrap(ref, periodCount);
        return normalized;
    }

    public Point2D toPoint(Point cell) {
        // Uses the cell centre, so toCell of this point returns the same cell.
        double range = cell.sample() + 0.5;
        double angle = cell.beam() + 0.5;
        return toCartesian(range, angle);
    }

    public Point2D fromPolar(PolarPoint p) {
        return toCartesian(p.range(), p.angle());
    }

    private Point2D toCartesian(double range, double angle) {
        double distance = range * rangeStep;
        // The inverse of normalizedAngle, up to whole turns.
        double a = angle * angleStep + angleOffset;
        Point2D point = new Point2D.Double(distance * Math.cos(a), distance * Math.sin(a));
        return point;
    }
}
