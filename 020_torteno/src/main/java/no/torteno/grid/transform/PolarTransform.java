/*
 * Maps positions from one omni ping's polar grid onto another's. The constructor precomputes the
 * bearings, the ratio of cell sizes, the scaled source sector directions and the origin shift
 * between the two pings. transformCoord and transformCell rotate and scale a source position into
 * target cell units, add that shift and read ring and sector back. cellMapping builds a table for
 * one source sector by bisection.
 */
package no.torteno.grid.transform;

import java.awt.geom.Point2D;
import java.util.function.Function;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.Point;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

class PolarTransform extends Transform {
    // Scalar values of where each ping starts.
    private final double angleStart, angleEnd; // End just for position, not size of angle.
    private final double radialScale;
    private final double sectorWidth;
    private final double sectorScale; // Ensures output is scaled into [0,sectors]
    private final int sectors;
    private final int rings;
    // Precomputed direction of each source cell centre, scaled by radialScale.
    private final Point2D.Double[] cellCentres;
    private final double offsetX, offsetY;

    PolarTransform(ProfosTransducerSettings settings, Ping from, Ping to) {
        sectors = to.getFrame().getRows();
        rings = to.getFrame().getColumns();

        angleStart = toRad(from.getBearing());
        angleEnd = toRad(to.getBearing());

        double radiusStart = from.getFrame().getMetersPerPixel();
        double radiusEnd = to.getFrame().getMetersPerPixel();
        // Converts source rings into target rings: 0.5 m source cells and 0.25 m target cells give
        // 2, so source radius 10 lands at target radius 20.
        radialScale = radiusStart/radiusEnd;

        // Source sectors are taken to split the whole circle, so 32 source rows give pi/16 radians
        // each. sectorScale reverses this for the target, where 64 sectors turn a quarter turn
        // into 16.
        sectorWidth = 2*Math.PI/from.getFrame().getRows();
        sectorScale = sectors / (2*Math.PI);

        cellCentres = new Point2D.Double[from.getFrame().getRows()];
        for (int i=0;i<cellCentres.length;i++) {
            double angle = (i+0.5)*sectorWidth + angleStart;
            // Source sector i's centre direction times radialScale. transformCell multiplies it by
            // ring+0.5 to reach that cell's centre in target cell units.
            cellCentres[i] = new Point2D.Double(radialScale*Math.cos(angle), radialScale*Math.sin(angle));
        }

        // Differential offset
        GridMapper gFrom = new GridMapper(settings, from);
        GridMapper gTo = new GridMapper(settings, to);
        GeoPoint toScale = gTo.getScale();

        // The origin difference between the pings is converted with the target's geographic scale
        // and divided by the target cell size. It then adds directly to positions already in
        // target cells.
        offsetX = (gFrom.getOrigin().getX()-gTo.getOrigin().getX()) * toScale.getX() / radiusEnd;
        offsetY = (gFrom.getOrigin().getY()-gTo.getOrigin().getY()) * toScale.getY() / radiusEnd;

    }

    private static double toRad(double angle) {
        return Math.toRadians(angle);
    }

    @Override
    public Point transformCoord(Point coord) {
        final double r = coord.getRadius();
        final double angle = angleStart + sectorWidth * coord.getAngle();

        final double x = r*radialScale*Math.cos(angle) + offsetX;
        final double y = r*radialScale*Math.sin(angle) + offsetY;

        double rInCells = MathUtils.length(x,y);
        double angleInSectors = angleOf(x,y);
        if (angleInSectors < 0)
            angleInSectors += sectors;

        return new Point(angleInSectors, rInCells);
    }
    @Override
    public Cell transformCell(Cell coord) {
        double r = coord.getRing() + 0.5;
        Point2D.Double offset = cellCentres[coord.getSector()];
        // Point serves as a plain x,y holder here, with x in the angle slot and y in the radius
        // slot, and it is read back that way.
        Point abs = new Point (offset.x*r + offsetX, offset.y*r + offsetY);
        int ring = (int) MathUtils.length(abs.getAngle(), abs.getRadius());
        if (ring >= rings)
            return null;
        return new Cell(sectorIndex(abs), ring);
    }

    private double angleOf(double x, double y) {
        return ((Math.atan2(y,x) - angleEnd) * sectorScale) % sectors;
    }

    private int sectorIndex(Point abs) {
        return MathUtils.wrapIndex((int)Math.floor(angleOf(abs.getAngle(), abs.getRadius())),  sectors);
    }

    @Override
    public Function<Cell, Cell> cellMapping(final int a, final int b0, final int b1) {
        if (b0==b1) // Zero possible outcomes, looking things up would just waste time.
            return c-> c;

        // Indexed by ring. Entries below b0 stay null, and LookupFunction reads only the ring, so
        // the table applies to sector a with rings below b1.
        Cell[] result = new Cell[b1];
        Point p0 = transformCoord(new Point(a + 0.5, b0 + 0.5));
        Point p1 = transformCoord(new Point(a + 0.5, b1-0.5));
        result[b0] = toCell(p0);
        result[b1-1] = toCell(p1);
        fillMapping(result, a + 0.5, b0, p0, b1-1, p1);

        return new LookupFunction(result);
    }

    /**
     * Classic 0-to-1 recursive sub-division basically. Makes no assumptions
     * on what cell the lines cross beyond those two endpoints.
     */
    private void fillMapping(Cell[] interpolations, final double a, int start, Point startPoint, int end, Point endPoint) {
        if (end-start <=1) return; // Nothing for us to do here.

        // When both ends truncate to the same target sector, the cells between are assumed to
        // share it and rings are interpolated linearly. Index 2 at radius 2.5 and index 6 at 6.5
        // give a step of 1, so index 3 gets ring 3.
        if ((int)startPoint.getAngle() == (int)endPoint.getAngle()) {
            // Line of constant sector.
            final int rSector = (int)startPoint.getAngle();

            final double dStep = (endPoint.getRadius()-startPoint.getRadius()) / (end-start);

            for (int i=start+1;i<end;i++) {
                int rRing = (int) (startPoint.getRadius() + dStep * (i-start));
                if (rRing>=rings)
                    interpolations[i] = null; // XXX Put earlier?
                else
                    interpolations[i] = new Cell(rSector, rRing);
            }
        } else {
            // Resolve deeper, wait for details.
            int mid = (start + end)/2;
            // Otherwise the midpoint is computed exactly and both halves are refined, which
            // locates each sector change by bisection.
            Point middlePoint = transformCoord(new Point(a, mid+0.5));
            interpolations[mid] = toCell(middlePoint);
            fillMapping(interpolations, a, start, startPoint, mid, middlePoint);
            fillMapping(interpolations, a, mid, middlePoint, end, endPoint);
        }
    }

    @Nullable
    private Cell toCell(Point p) {
        int nRing = (int) p.getRadius();
        if (nRing >= rings)
            return null;
        int nSector = (int) p.getAngle();
        return  new Cell(nSector, nRing);
    }
}
