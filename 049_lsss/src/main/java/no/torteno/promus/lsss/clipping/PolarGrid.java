/*
 * Turns a Grid's occupied cells into boxes placed relative to a school's ping position. The
 * constructor fixes the origin, which is the planar offset from the timeframe position to the grid
 * origin, and a cell size built from the grid's width, height and layer thickness. getSegments
 * reads the Grid's current cells on each call and returns one corner for every cell and depth bin,
 * each paired with the shared size vector.
 */
package no.torteno.promus.lsss.clipping;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.grid.Cell;
import no.torteno.promus.lsss.grid.Column;
import no.torteno.promus.lsss.grid.Grid;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.Pair;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Vector3;

public final class PolarGrid {

    private final Grid source;
    private final Vector3 origin;
    private final Vector3 stepVector;
    private final float xStep;
    private final float yStep;
    private final float zStep;

    public PolarGrid(School school, Grid source) {
        this.source = source;
        PingIndex timeframe = school.getTimeframe();
        GeoPoint gridOrigin = source.getOrigin();
        // Falls back to a default GeoPoint when the timeframe has no position.
        GeoPoint echoOrigin = Objects.requireNonNullElseGet(timeframe.getPosition(), GeoPoint::new);
        // Every box corner is placed relative to this offset.
        Point2D pt = GeoMath.offset(echoOrigin, gridOrigin);
        this.origin = new Vector3(pt);

        final float yStep = (float)source.getCellHeight();
        this.xStep = (float)source.getCellWidth();
        this.yStep = yStep;
        this.zStep = (float)source.getLayerThickness();
        this.stepVector = new Vector3(this.xStep, yStep, zStep);
    }

    public Grid getSource() {
        return source;
    }

    public List<Pair<Vector3, Vector3>> getSegments() {
        List<Pair<Vector3, Vector3>> segments = new ArrayList<>();
        for (Map.Entry<Cell, Column> e : source.getCells().entrySet()) {
            Cell cellIndex = e.getKey();
            // Column maps to x and row to y. For example, column 3 with a cell width of 5 puts the
            // box 15 units along x from the origin.
            final float x = cellIndex.column() * xStep;
            final float y = cellIndex.row() * yStep;
            for (int d : e.getValue().getBins().keySet()) {
                // Depth bins run downward. With a layer thickness of 2, bin 3 puts the corner 6
                // below the origin.
                Vector3 pt = origin.add(x, y, -zStep * d);
                segments.add(new Pair<>(pt, stepVector));
            }
        }
        return segments;
    }

    public Vector3 getOrigin() { return origin; }

}
