package no.torteno.grid.transform;

import java.awt.geom.Point2D;

import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.Point;
import no.torteno.tools.MathUtils;

import org.jetbrains.annotations.Nullable;

/** This is used to translate pixels on a screen to cells in a polar grid. Values are relative
 * to the center of the grid in the first case, and the lower left corner in the second; (0,0).
 *
 */
public class PolarGrid {
    private final double cellSize;
    private final double angleStep;
    private final double angleOffset; // Relative to trawl, and not translated into sector reference.
    private final int angleCount;
    private final int sectors; // Only used for upper bound check of toCell.
    private final int rings;

    public PolarGrid(Ping p) {
        AngleRange angleRange = p.getAngleRange();

        rings = p.getFrame().getColumns();
        sectors = p.getFrame().getRows();

        cellSize = p.getFrame().getMetersPerPixel();



        double angleStart = Math.toRadians(angleRange.getStart());
        // Span of the angle range split over the sectors. For example, 0 to 360 degrees over 64
        // sectors gives about 0.098 rad. It is negative when the end is below the start.
        angleStep = (Math.toRadians(angleRange.getEnd())-angleStart) / sectors;


        // Sector 0 starts at the omni bearing plus the range start.
        angleOffset = Math.toRadians(p.getOmniBearing())+ angleStart;

        // Reproducible angleCount, this should never be affected by precision errors.
        angleCount = Math.abs((int) Math.round(2*Math.PI/angleStep));
    }

    /** @param p point relative to the origo of the ping
     * @return a cell on this grid which the point lies in.
     */
    @Nullable
    public Cell toCell(Point2D p) {
        // Radius in cell sizes, truncated. It is never negative because it comes from hypot.
        int ring = ringOf(p);

        if (ring >= rings)
            return null;

        int sector = sectorIndex(p);
        // angleOf wraps by angleCount, which exceeds sectors when the range is under a full turn.
        // For example, 180 degrees over 32 sectors gives angleCount 64, so indices 32 to 63 return
        // null.
        if (sector >= sectors)
            return null;

        return new Cell(sector, ring);
    }
    // XXX "toCoord" ~ "toCell" (implicit polar)
    public Point toCoord(Point2D p) {
        double radius = radiusOf(p);
        double cent = sectorOf(p);
        return new Point(cent, radius);
    }

    private double radiusOf(Point2D p) {
        return radiusFrom(p.getX(), p.getY());
    }
    private double radiusFrom(double x, double y) {
        return MathUtils.length(x,y)/cellSize;
    }
    private int ringOf(Point2D p) {
        return (int)radiusOf(p);
    }

    private double sectorOf(Point2D p) {
        return angleOf(p.getX(), p.getY());
    }
    public int sectorIndex(Point2D p) {
        return (int) sectorOf(p);
    }
    // XXX Optimize by returning either 0 or 2PI as discontinuity? ie. if can be "both"
    private double angleOf(double x, double y) {
        return MathUtils.wrapCoord((Math.atan2(y, x) - angleOffset) / angleStep, angleCount);
    }

    /** @return Position of cell center on the grid. */
    public Point2D cellCentre(Cell cell) {
        // The +0.5 places the point in the middle of the cell on both axes.
        return pointAt(cell.getRing()+0.5, cell.getSector()+0.5);
    }

    public Point2D coordPoint(Point p) {
        return pointAt(p.getRadius(), p.getAngle());
    }

    /**
     * Inverse of toCoord, taking ring and sector units back to a position relative to the ping.
     */
    private Point2D pointAt(double ring, double sector) {
        double r = ring*cellSize;
        double angle = sector*angleStep + angleOffset;
        
        return new Point2D.Double(
            r*Math.cos(angle),
            r*Math.sin(angle));
    }
}
