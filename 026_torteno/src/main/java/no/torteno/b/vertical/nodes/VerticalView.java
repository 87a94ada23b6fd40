/*
 * Builds the vertical plot as a viewport, camera and pipeline chain, with layers for the data
 * texture, blind area, slice and range indicators, grid and target marker. In plot positions, x is
 * the distance along the slice from the ship and y is depth relative to the ship. The ping's
 * orientation angle turns that distance into an offset from the pick layer origin and back. Bounds
 * are fitted to the sector swept between the ping's start and end angles.
 */
package no.torteno.b.vertical.nodes;

import java.awt.geom.Point2D;

import no.torteno.sonar.data.ping.AngleRange;
import no.torteno.sonar.data.ping.MenuItemKind;
import no.torteno.sonar.data.ping.PingSample;
import no.torteno.sonar.data.ping.geometry.Projection;
import no.torteno.sonar.data.store.SchoolStore;
import no.torteno.profos.playback.Viewer;
import no.torteno.plot.polar.ImageLayer;
import no.torteno.plot.polar.PolarOverlay;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.plot.polar.RadialLines;
import no.torteno.plot.polar.RangeScale;
import no.torteno.plot.polar.RingLayer;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.log.Loggable;
import no.torteno.tools.math.linear.Matrix4;
import no.torteno.tools.range.RangeBuilder;

/**
 * A plot for a vertical data set.
 */
public class VerticalView extends PolarPlot {
    public VerticalView(Viewer owner) {
        super(MenuItemKind.VERTICAL, owner);

        viewport.attach(camera);
        camera.attach(pipeline);

        addGraphic(new ImageLayer(this, new Loggable("VerticalTextureNode", "Data texture")));
        addGraphic(new PolarOverlay(this, new Loggable("VerticalBlindAreaNode", "Blind area")));
        addGraphic(new OmniSliceIndicatorNode(this, new Loggable("VerticalOmniSliceIndicatorNode", "Omni slice indicator")));
        addGraphic(new RangeScale(this, new Loggable("VerticalRangeRingsNode", "Range rings")));
        addGraphic(new HorizontalRangeNode(this, new Loggable("VerticalHorizontalRangeNode", "Horizontal range")));
        addGraphic(new DepthRangeNode(this, new Loggable("VerticalDepthRangeNode", "Depth range")));
        addGraphic(new RadialLines(this, new Loggable("VerticalGridBeamsNode", "Grid beams")));
        addGraphic(new RingLayer(this, new Loggable("VerticalGridRingsNode", "Grid rings")));
        addGraphic(new VerticalTargetTrackNode(this, new Loggable("VerticalTargetTrackNode", "Target track")));
    }

    /**
     * Converts a position in the vertical plot to a data point.
     * 
     * @param inclinedRadius The position in the plot with origin at the ship.
     * @param pingSample The ping providing the slice orientation.
     * @param dataPick The projection providing the origin.
     * @return The data point corresponding to the position.
     */
    public static GeoPoint toDataPoint(Point2D inclinedRadius, PingSample pingSample, Projection dataPick) {
        // Only x is used; the y value does not enter the geographic point.
        double inclinedRadiusX = inclinedRadius.getX();
        double orientationAngleRad = Math.toRadians(pingSample.getOrientation());
        // Splits the distance along the orientation: at 90 degrees, a distance of 100 becomes
        // about (0, 100).
        double angledX = inclinedRadiusX * Math.cos(orientationAngleRad);
        double angledZ = inclinedRadiusX * Math.sin(orientationAngleRad);
        return GeoMath.offset(dataPick.getOrigin(), new Point2D.Double(angledX, angledZ));
    }

    @Override
    public double getMaxRadius() {
        // Always 0.0 for this plot, whatever the ping.
        return 0.0;
    }

    @Override
    protected void applyScale(PingSample data, float radius) {
        AngleRange bearing = data.getAngles();
        RangeBuilder xs = new RangeBuilder();
        RangeBuilder ys = new RangeBuilder();

        // Adding zero first keeps the origin inside the bounds.
        xs.add(0.0f);
        ys.add(0.0f);
        xs.add(radius * (float) Math.cos(Math.toRadians(bearing.getStart())));
        ys.add(radius * (float) Math.sin(Math.toRadians(bearing.getStart())));
        xs.add(radius * (float) Math.cos(Math.toRadians(bearing.getEnd())));
        ys.add(radius * (float) Math.sin(Math.toRadians(bearing.getEnd())));
        // Include every axis crossing between the start and end angles
        double dir = Math.signum(bearing.getEnd() - bearing.getStart());
        double start;
        if (dir > 0) {
            start = Math.ceil(bearing.getStart() / 90.0) * 90.0;
        } else {
            start = Math.floor(bearing.getStart() / 90.0) * 90.0;
        }
        for (double angle = start; Math.abs(angle - bearing.getStart()) < Math.abs(bearing.getEnd() - bearing.getStart()); angle += dir * 90.0) {
            xs.add(radius * (float) Math.cos(Math.toRadians(angle)));
            ys.add(radius * (float) Math.sin(Math.toRadians(angle)));
        }

        viewport.setBounds(xs.build(), ys.build());
    }

    @Override
    protected Projection createPicker() {
        // This plot builds no projection of its own.
        return null;
    }

    @Override
    public GeoPoint pickAt(Point2D at) {
        PingSample sample = getData();
        Projection dataPick = getPickLayer();
        if (sample == null || dataPick == null) {
            return new GeoPoint(Double.NaN, Double.NaN);
        }
        Point2D inclinedRadius = screenToData(at);
        return toDataPoint(inclinedRadius, sample, dataPick);
    }

    @Override
    public Point2D positionOf(GeoPoint dataPick, double depth) {
        PingSample sample = getData();
        Projection dataPicker = getPickLayer();
        if (sample == null || dataPicker == null) {
            return new Point2D.Double(Double.NaN, Double.NaN);
        }

        double orientationAngleRad = Math.toRadians(sample.getOrientation());
        double sCos = Math.cos(orientationAngleRad);
        double sSin = Math.sin(orientationAngleRad);

        // x is the dot product of this offset with the orientation's cosine and sine, which
        // reverses the split in toDataPoint along the slice direction.
        Point2D pickXZ = GeoMath.difference(dataPicker.getOrigin(), dataPick);
        double x = sCos * pickXZ.getX() + sSin * pickXZ.getY();
        // For example, ship depth 5 and depth 40 give y = -35, and depthOf maps it back to 5 -
        // (-35) = 40.
        double y = getDataset().ship.getDepth() - depth;

        return new Point2D.Double(x, y);
    }

    @Override
    public double valueAt(Point2D at) {
        return depthOf(at, getDataset());
    }

    public static double depthOf(Point2D at, SchoolStore data) {
        return data.ship.getDepth() - at.getY();
    }

    public void refreshHover() {
        // This plot has no orientation node, so the camera gets a new Matrix4 before the view is
        // invalidated.
        camera.setMatrix(new Matrix4());
        invalidate();
    }
}
