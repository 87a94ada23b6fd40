package no.torteno.promus.lsss.clipping;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import no.torteno.korona.data.echo.Timeframe;
import no.torteno.promus.lsss.grid.CellIndex;
import no.torteno.promus.lsss.grid.Column;
import no.torteno.promus.lsss.grid.Grid;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.Pair;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.math.geom.Vec3f;

public final class PolarGrid {

    private final Grid source;
    private final Vec3f origin;
    private final Vec3f stepVector;
    private final float xStep;
    private final float yStep;
    private final float zStep;

    public PolarGrid(School school, Grid source) {
        this.source = source;
        Timeframe timeframe = school.getTimeframe();
        GeoPosition gridOrigin = source.getOrigin();
        // Falls back to a default GeoPosition when the timeframe has no position.
        GeoPosition echoOrigin = Objects.requireNonNullElseGet(timeframe.getPosition(), GeoPosition::new);
        // The origin is the planar offset between the echo position and the grid origin.
        Point2D pt = GeoMath.offset(echoOrigin, gridOrigin);
        this.origin = new Vec3f(pt);

        final float yStep = (float)source.getCellHeight();
        this.xStep = (float)source.getCellWidth();
        this.yStep = yStep;
        this.zStep = (float)source.getLayerThickness();
        this.stepVector = new Vec3f(this.xStep, yStep, zStep);
    }

    public Grid getSource() {
        return source;
    }

    /**
     * Each pair is (corner, size), not two endpoints. Cell (2, 3) with width 10 and height 5 at
     * bin 4 with thickness 2 gives corner origin + (20, 15, -8). Bins go toward negative z.
     */
    public List<Pair<Vec3f, Vec3f>> getSegments() {
        List<Pair<Vec3f, Vec3f>> segments = new ArrayList<>();
        for (Map.Entry<CellIndex, Column> e : source.getCells().entrySet()) {
            CellIndex cellIndex = e.getKey();
            final float x = cellIndex.getX() * xStep;
            final float y = cellIndex.getY() * yStep;
            for (int d : e.getValue().getBins().keySet()) {
                Vec3f pt = origin.add(x, y, -zStep * d);
                segments.add(new Pair<>(pt, stepVector));
            }
        }
        return segments;
    }

    public Vec3f getOrigin() { return origin; }

}
