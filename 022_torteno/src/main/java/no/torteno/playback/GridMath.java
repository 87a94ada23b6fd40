package no.torteno.playback;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.function.Function;

import no.torteno.b.b.b.mask.MaskSet;
import no.torteno.grid.transform.PolarGrid;
import no.torteno.korona.util.mask.SampleMask;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.Point;
import no.torteno.omni.node.PingCanvas;
import no.torteno.tools.MathUtils;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.FloatRangeBuilder;

import org.jspecify.annotations.Nullable;

/**
 * Masks, bounds and areas of polar grid cell masks, and the conversion of a swept
 * selection on the canvas to such a mask.
 */
public final class GridMath {

    private GridMath() {
    }

    /**
     * @param geometry the geometry of a layer
     * @return a mask with every cell of the layer
     */
    public static MaskSet createFullMask(Ping geometry) {
        MaskSet mask = new MaskSet(geometry);
        for (int row = 0; row < mask.getBeamCount(); row++) {
            // Runs are half-open, so 0..width covers every cell of the row.
            mask.getOrCreateMask(row).maskRange(0, mask.getSampleCount());  // every cell of the row
        }
        return mask;
    }

    /**
     * Creates a mask for the current layer of a canvas with the cells swept by a
     * selection between two canvas points.
     *
     * @param canvas the canvas of the selection
     * @param p1 the start of the selection
     * @param p2 the end of the selection
     * @param width the selection width
     * @return the mask with the swept cells set, or null without a current layer
     */
    public static @Nullable MaskSet createSweptMask(
            PingCanvas canvas, Point2D p1, Point2D p2, double width) {
        // Null when the canvas has no current layer.
        Ping layer = canvas.getCurrentPingNode();
        if (layer == null) {
            return null;
        }
        MaskSet mask = new MaskSet(layer);
        fillSweptMask(canvas, mask, p1, p2, width);
        return mask;
    }

    /**
     * Sets the cells swept by a selection between two canvas points in a mask of the
     * canvas' current layer.
     *
     * @param canvas the canvas of the selection
     * @param mask the mask to set the swept cells in
     * @param p1 the start of the selection
     * @param p2 the end of the selection
     * @param width the selection width
     */
    public static void fillSweptMask(
            PingCanvas canvas, MaskSet mask, Point2D p1, Point2D p2, double width) {
        Ping layer = canvas.getCurrentPingNode();
        if (layer == null) {
            return;
        }

        // angle offset of the rotated scene
        double angle = Math.toRadians(layer.getOmniBearing());
        double scale = layer.getFrame().getMetersPerPixel();
        // The selection width is taken from canvas units to the same radius-scaled units as the
        // points below.
        double half = width * canvas.getZoom() / scale;

        Point2D screen1 = canvas.screenToPing(p1);
        Point2D screen2 = canvas.screenToPing(p2);
        // Positions and the swept vector are divided by the layer radius, so distances along each
        // ray are in radius units.
        double dx = (screen2.getX() - screen1.getX()) / scale;
        double dy = (screen2.getY() - screen1.getY()) / scale;
        double mx = screen1.getX() / scale;
        double my = screen1.getY() / scale;

        AngleRange range = layer.getAngleRange();
        double end = Math.toRadians(range.getEnd());
        double start = Math.toRadians(range.getStart());

        // the interval on the ray at the start angle of each segment
        int segments = mask.getBeamCount();
        // One ray per segment start, plus the ray at the end of the range. For example, a 90
        // degree range over 4 segments gives a step of pi/8, or 22.5 degrees.
        double step = (end - start) / segments;
        FloatInterval[] intervals = new FloatInterval[segments + 1];
        for (int segment = 0; segment <= segments; segment++) {
            double a = start + angle + (segment * step);
            double x = Math.cos(a);
            double y = Math.sin(a);
            intervals[segment] = computeArcInterval(x, y, dx, dy, mx, my, half);
        }

        // each segment spans its own ray and the ray of the next segment
        FloatInterval[] arcIntervals = new FloatInterval[segments];
        for (int segment = 0; segment < segments; segment++) {
            // A segment covers the band between its own ray and the next. The last segment is
            // unioned with the ray at the end of the range.
            arcIntervals[segment] = intervals[segment]
                    .union(intervals[segment + 1]);
        }
        // An endpoint lying between two rays can be missed by both. Its own ray's interval is
        // added to the segment holding it.
        updateEndpoint(canvas, arcIntervals, screen1, dx, dy, mx, my, half);
        updateEndpoint(canvas, arcIntervals, screen2, dx, dy, mx, my, half);

        // set the interval of each segment that overlaps the row
        FloatInterval maxRange = FloatInterval.of(0.0f, mask.getSampleCount());
        for (int segment = 0; segment < segments; segment++) {
            FloatInterval arc = arcIntervals[segment];
            // Segments whose interval lies wholly outside 0..width are left unset.
            if (arc.overlaps(maxRange)) {
                fillRowRange(mask.getOrCreateMask(segment), arc, mask.getSampleCount());
            }
        }
    }

    /**
     * Extends the interval of the segment holding an endpoint with the interval on the
     * ray through that endpoint.
     *
     * @param canvas the canvas of the selection
     * @param intervals the intervals of the segments
     * @param screenPosition the screen position of the endpoint
     * @param dx vector from the start position to the end position
     * @param dy vector from the start position to the end position
     * @param mx the start position in scene space
     * @param my the start position in scene space
     * @param width the selection width in scene space
     */
    private static void updateEndpoint(PingCanvas canvas,
            FloatInterval[] intervals, Point2D screenPosition, double dx, double dy, double mx, double my, double width) {
        double norm = MathUtils.length(screenPosition.getX(), screenPosition.getY());
        // A zero length cannot be normalized to a ray direction.
        if (norm == 0) {
            return;  // at the center of rotation
        }
        double ex = screenPosition.getX() / norm;
        double ey = screenPosition.getY() / norm;
        FloatInterval arcInterval = computeArcInterval(ex, ey, dx, dy, mx, my, width);

        PolarGrid geometry = canvas.getPingGeometry();
        if (geometry == null) {
            return;
        }
        int bin = geometry.sectorIndex(screenPosition);
        // Bins at or past the segment count are ignored.
        if (bin < intervals.length) {
            intervals[bin] = intervals[bin].union(arcInterval);
        }
    }

    /**
     * Sets an interval as a range in a row of the mask.
     *
     * @param range the row of the mask
     * @param interval the interval, clamped to the row
     */
    private static void fillRowRange(SampleMask range, FloatInterval interval, int length) {
        // Example: the interval [2.3, 5.7] sets cells 2..5 as add(2, 6), then the ends are clamped
        // to the row.
        range.maskRange(Math.max(0, (int) Math.floor(interval.lo)),
                Math.min(length, (int) Math.floor(interval.hi) + 1));
    }

    /**
     * Computes the interval on the ray {@code (ex, ey) * s} where it is within a given
     * width of the segment from {@code (mx, my)} to {@code (mx + dx, my + dy)}.
     *
     * @param ex the direction of the ray
     * @param ey the direction of the ray
     * @param dx vector from the start position to the end position
     * @param dy vector from the start position to the end position
     * @param mx the start position in scene space
     * @param my the start position in scene space
     * @param width the selection width in scene space
     * @return the interval on the ray, empty when the ray misses
     */
    /* package */ static FloatInterval computeArcInterval(
            double ex, double ey, double dx, double dy, double mx, double my, double width) {
        // With e a unit vector, (u * endpoint - bearing) is the signed distance of segment point m
        // + u*d from the ray's line. Center plus u * distance is that point's foot on the line.
        double bearing = (ey * mx) - (ex * my);
        double endpoint = (ex * dy) - (ey * dx);
        double distance = (ex * dx) + (ey * dy);

        // parameter interval between u1 and u2 along the segment
        double u1 = 0;
        double u2 = 1;
        // When the segment is parallel to the ray, endpoint is 0 and the whole segment u = 0..1 is
        // used.
        if (endpoint != 0) {
            double half = distance * width / MathUtils.length(dx, dy);
            u1 = Math.clamp((bearing - half) / endpoint, 0, 1);
            u2 = Math.clamp((bearing + half) / endpoint, 0, 1);
        }
        double radiusSquared = width * width;
        double c1 = radiusSquared - (MathUtils.sqr((u1 * endpoint) - bearing));
        double c2 = radiusSquared - (MathUtils.sqr((u2 * endpoint) - bearing));
        // If either end circle of radius width misses the line, the ray misses and the result is
        // empty.
        if (c1 < 0 || c2 < 0) {
            return FloatInterval.EMPTY;
        }

        double root1 = Math.sqrt(c1);
        double root2 = Math.sqrt(c2);
        double center = (ex * mx) + (ey * my);
        double feet1 = (distance * u1) + center;
        double feet2 = (distance * u2) + center;
        // The parameter s along the line can be negative. Example: e = (1,0), m = (0,1), d =
        // (0,-2) and width 0.5 give u1 = u2 = 0.5 and the interval [-0.5, 0.5].
        return FloatInterval.ofDouble(
                Math.min(feet1 - root1, feet2 - root2),
                Math.max(feet1 + root1, feet2 + root2));
    }

    /**
     * Computes the ratio of the mean arc length of the masked rows to their radial
     * extent.
     *
     * @param mask the mask with the rows to evaluate
     * @param geometry the geometry of the grid
     * @return the ratio of arc length to radial extent
     */
    public static double computeMeanRatio(MaskSet mask, Ping geometry) {
        float cellSize = geometry.getFrame().getMetersPerPixel();
        double maxWidth = 0;
        double totalRadius = 0;
        int segments = 0;
        for (var range : mask.getMaskArray()) {
            if (range != null) {
                int[] bounds = range.getRanges().toArray();
                // Only the first run start and last run end count, so gaps inside a row are
                // ignored.
                int minBin = bounds[0];
                int maxBin = bounds[bounds.length - 1];
                maxWidth = Math.max(maxWidth, cellSize * (maxBin - minBin));
                // Midpoint radius of the row. For example, cell size 0.5 and bins 4..10 give 3.5,
                // with a width of 3.0.
                totalRadius += (double) (cellSize * (minBin + maxBin) / 2.0f);
                ++segments;
            }
        }

        // With no non-null rows, segments is 0 and the result is NaN.
        double midRadius = totalRadius / segments;
        AngleRange angles = geometry.getAngleRange();
        double radianRange
                = Math.abs(Math.toRadians(angles.getEnd() - angles.getStart()));
        return radianRange / geometry.getFrame().getRows()
                * midRadius * (segments - 1) / (maxWidth - cellSize);
    }

    /**
     * Computes the area of the cells selected by a mask, summing the annulus sectors of
     * each run of cells over the segments.
     *
     * @param mask the mask with the selected cells
     * @param geometry the geometry of the grid
     * @return the area of the selected cells
     */
    public static double computeCellArea(MaskSet mask, Ping geometry) {
        // Long, so squares of large bin indices do not overflow int.
        long sumRadiusSquared = 0;
        for (int segment = 0; segment < mask.getMaskArray().length; segment++) {
            var range = mask.getMaskArray()[segment];
            if (range != null) {
                int[] bounds = range.getRanges().toArray();
                int index = 0;
                while (index < bounds.length) {
                    long minBin = bounds[index++];  // a run of cells in the range
                    long maxBin = bounds[index++];
                    // The area of an annulus sector is 0.5 * angle * (r2^2 - r1^2). The squares
                    // are summed here and scaled once below.
                    sumRadiusSquared += (maxBin * maxBin) - (minBin * minBin);
                }
            }
        }

        double cellSize = geometry.getFrame().getMetersPerPixel();
        AngleRange angles = geometry.getAngleRange();
        double radianRange
                = Math.abs(Math.toRadians(angles.getEnd() - angles.getStart()));
        // Each row spans radianRange / mask.getBeamCount(). Example: radius 2, one run 3..5 in one of 4
        // rows over pi gives 0.5 * (pi/4) * 4 * 16 = 8 pi.
        return 0.5 * radianRange * cellSize * cellSize * sumRadiusSquared / mask.getBeamCount();
    }

    /**
     * Computes the bounds of a cell mask in the Cartesian coordinates of the grid.
     *
     * @param mask grid cell mask
     * @param geometry the geometry of the grid
     * @return the bounds of the corners of the runs of cells
     */
    public static Rectangle2D computeBounds(MaskSet mask, Ping geometry) {
        PolarGrid shape = new PolarGrid(geometry);
        FloatRangeBuilder xs = new FloatRangeBuilder();
        FloatRangeBuilder ys = new FloatRangeBuilder();
        for (int segment = 0; segment < mask.getMaskArray().length; segment++) {
            var range = mask.getMaskArray()[segment];
            if (range != null) {
                int[] bounds = range.getRanges().toArray();
                int index = 0;
                while (index < bounds.length) {
                    int minBin = bounds[index++];  // a run of cells in the range
                    int maxBin = bounds[index++];
                    // Row edges are segment and segment + 1, and cell edges are minBin and the
                    // exclusive end maxBin, so these are the four corners of the run's sector.
                    Point2D[] corners = new Point2D[]{
                        shape.coordPoint(new Point(segment, minBin)),
                        shape.coordPoint(new Point(segment, maxBin)),
                        shape.coordPoint(new Point(segment + 1, minBin)),
                        shape.coordPoint(new Point(segment + 1, maxBin))
                    };
                    for (Point2D corner : corners) {
                        xs.include(corner.getX());
                        ys.include(corner.getY());
                    }
                }
            }
        }
        FloatInterval x = xs.toInterval();
        FloatInterval y = ys.toInterval();
        return new Rectangle2D.Double(x.lo, y.lo, x.width(), y.width());
    }

    /**
     * Checks if any cell of a mask maps through a lookup to a cell set in another mask.
     *
     * @param mask the cells to check
     * @param lookup the mapping of the cells to the other mask's cells
     * @param other the other mask
     * @return {@code true} if any mapped cell is set in the other mask
     */
    public static boolean anyMatchingCell(
            MaskSet mask, Function<Cell, Cell> lookup, MaskSet other) {
        for (int segment = 0; segment < mask.getMaskArray().length; segment++) {
            var range = mask.getMaskArray()[segment];
            if (range != null) {
                int[] bounds = range.getRanges().toArray();
                int index = 0;
                while (index < bounds.length) {
                    int minBin = bounds[index++];  // a run of cells in the range
                    int maxBin = bounds[index++];
                    // maxBin is exclusive, matching the half-open runs.
                    for (int z = minBin; z < maxBin; z++) {
                        Cell key = new Cell(segment, z);
                        Cell cell = lookup.apply(key);
                        // A cell the lookup cannot map yields null and is skipped.
                        if (cell != null && other.isMaskedAt(cell)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Writes a value into the bytes of the masked cells of a row-major raster.
     *
     * @param mask grid mask to write
     * @param data output, one byte per cell
     * @param value cell value
     */
    public static void fillCellBytes(
            MaskSet mask, byte[] data, byte value) {
        int width = mask.getSampleCount();
        var rows = mask.getMaskArray();
        for (int segment = 0; segment < rows.length; segment++) {
            var range = rows[segment];
            if (range != null) {
                // Row-major: data needs at least rows * width bytes. Example: width 100 and a run
                // 10..20 in segment 3 fill bytes 310..319.
                int offset = segment * width;
                int[] bounds = range.getRanges().toArray();
                int index = 0;
                while (index < bounds.length) {
                    // Java evaluates arguments left to right, so the first index++ reads the run
                    // start and the second its exclusive end.
                    Arrays.fill(data, offset + bounds[index++], offset + bounds[index++], value);
                }
            }
        }
    }

}
