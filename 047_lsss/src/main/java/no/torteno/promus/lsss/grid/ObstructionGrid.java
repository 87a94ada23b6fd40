package no.torteno.promus.lsss.grid;

import java.nio.file.Path;
import java.util.List;

import no.torteno.promus.lsss.grow.SchoolMask;
import no.torteno.promus.model.PingPositionCalculator;
import no.torteno.tools.concurrent.ProgressListener;
import no.torteno.tools.concurrent.TaskPools;
import no.torteno.tools.math.MathUtils;
import no.torteno.tools.math.geometry.GeometryUtils;
import no.torteno.tools.math.geometry.Position;
import no.torteno.tools.math.geometry.Vector2;
import no.torteno.tools.projection.Projection;

import org.dom4j.Element;

/**
 * Create surface rare obstruction average values.
 */
public class ObstructionGrid extends AbstractGrid {

    public ObstructionGrid(Element rawPacketElement, PingPositionCalculator posCalculator) {
        super(rawPacketElement, posCalculator);
    }

    public ObstructionGrid(Path path, PingPositionCalculator posCalculator) {
        super(path, posCalculator);
    }

    /**
     * Initialize a new grid with all required parameters.
     *
     * @param parent Map projector that converts from table coordinates to map
     * coordinates.
     * @param gridWidth Horizontal dimensions of grid
     * @param gridHeight Vertical dimensions of grid
     * @param spacingY Number of meters separating each row
     * @param spacingX Number of meters separating each column
     * @param zThickness Number of meters separating each layer in the grid
     * @param bubbleCorrection Allowed bubble correction applied to the source
     * data
     * @param posCalculator calculator for vessel position at ping time
     */
    public ObstructionGrid(Projection parent, int gridWidth, int gridHeight,
            double spacingY, double spacingX,
            double zThickness, float bubbleCorrection,
            PingPositionCalculator posCalculator) {
        super(parent, gridWidth, gridHeight, spacingY, spacingX, zThickness, bubbleCorrection, posCalculator);
    }

    /**
     * Compute statistics for each of the grid layers.
     *
     * @param mask mask providing the pings to grid
     * @param l listener checked for cancellation
     */
    public void computeGrids(SchoolMask mask, ProgressListener l) {
        // Cell extents serve as the box size for ray intersection tests. The result replaces cells
        // entirely, and is empty when there are no pings or the task is cancelled.
        duration = durationOf(mask);
        Position raySize = new Position(
                (float) cellSizeLonMeters,
                (float) cellSizeLatMeters,
                (float) zThickness
        );

        // proceed to process all pings in selected category
        GridTask fork = new GridTask(l, mask, raySize, this);
        // Blocks until every per-ping subtask has finished and the worker caches are merged.
        cells = TaskPools.POOL.invoke(fork);
    }

    /**
     * Retrieve a column for a key.
     *
     * @param cellIdx key of the column
     * @return a column of cells of the grid
     */
    public Column getColumn(ColumnKey cellIdx) {
        // A missing column is created with area 0, the grid's thickness and the bubble correction
        // as size, then stored.
        Column get = cells.get(cellIdx);
        if (get == null) {
            get = new Column(
                    0, cellIdx.column, cellIdx.row, zThickness, bubbleCorrection
            );
            cells.put(cellIdx, get);
        }
        return get;
    }

    /**
     * A missing layer is stored as EmptyStats, so later lookups return the same instance.
     */
    public static SampleStats cellFor(Column column, Integer k) {
        SampleStats get = column.getCells().get(k);
        if (get == null) {
            get = new EmptyStats();
            column.getCells().put(k, get);
        }
        return get;
    }

    /**
     * Corners of a vertical rectangle, offset by radius and height. Corners 1 and 2 are opposite,
     * which the triangle split in boxIntersects relies on.
     */
    static Position[] cornerPoints(double x, double z, double y, double radius, double height) {
        return new Position[]{
            MathUtils.toPosition(y, x + radius, z + height),
            MathUtils.toPosition(y, x + radius, z - height),
            MathUtils.toPosition(y, x - radius, z + height),
            MathUtils.toPosition(y, x - radius, z - height)};
    }

    /**
     * Rejects when the plane lies farther from start than the box's half-extent along dir; with
     * extents (10,10,2) and dir (0,0,1) that limit is 1. Otherwise it projects the box corners
     * onto the plane and tests them against the rectangle's two triangles. It expects the four
     * points in cornerPoints order.
     */
    static boolean boxIntersects(Position start, Position boxExtents, Position dir, Position[] points) {
        Position firstPoint = points[0];
        float distance = Math.abs(GeometryUtils.planeDistance(start, firstPoint, dir));
        float radiusEffective = (boxExtents.x * Math.abs(dir.x)
                + boxExtents.y * Math.abs(dir.y)
                + boxExtents.z * Math.abs(dir.z)) * 0.5f;
        if (distance > radiusEffective) {
            return false;
        }
        assert points.length == 4;

        List<Position> coordinateSystem = GeometryUtils.perpendicularAxes(dir);
        Position u = coordinateSystem.get(0);
        Position v = coordinateSystem.get(1);

        // Project rectangle corners onto perpendicular axes
        Vector2[] corners = new Vector2[points.length];
        for (int i = 0; i < corners.length; i++) {
            Position pt = points[i];
            pt = pt.subtract(firstPoint);
            corners[i] = new Vector2(pt.dot(u), pt.dot(v));
        }


        // compute box points relative to firstPoint and projected to axes
        for (int ix = -1; ix <= 1; ix += 2) {
            float tx = ix * boxExtents.x * .5f;
            for (int iy = -1; iy <= 1; iy += 2) {
                float ty = iy * boxExtents.y * .5f;
                for (int iz = -1; iz <= 1; iz += 2) {
                    float tz = iz * boxExtents.z * .5f;
                    Position co = new Position(
                            start.x - tx - dir.x * distance,
                            start.y - ty - dir.y * distance,
                            start.z - tz - dir.z * distance);

                    co = co.subtract(firstPoint);
                    Vector2 p = new Vector2(
                            co.dot(u),
                            co.dot(v)
                    );

                    if (GeometryUtils.insideTriangle(p, corners[0], corners[1], corners[2])
                            || GeometryUtils.insideTriangle(p, corners[2], corners[3], corners[1])) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
