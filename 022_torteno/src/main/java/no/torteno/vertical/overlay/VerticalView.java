/*
 * Shows vertical-beam pings. The canvas maps between screen points, a ping plane and geographic
 * points through the HitTester. In the ping plane, x is horizontal distance along the ping's
 * bearing and y is the depth offset minus depth. The constructor links the camera into the
 * transform chain and registers the texture, blind-area and overlay layers. updateBounds fits the
 * view to each ping's sector, and notifySelection resets the camera.
 */
package no.torteno.vertical.overlay;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.omni.model.data.geometry.HitTester;
import no.torteno.playback.PlaybackModel;
import no.torteno.omni.node.HorizontalRangeNode;
import no.torteno.omni.node.PingCanvas;
import no.torteno.omni.node.PingView;
import no.torteno.omni.node.RingGridLayer;
import no.torteno.omni.node.SpokeGridLayer;
import no.torteno.omni.node.TextureNode;
import no.torteno.profos.model.AngleRange;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.Ping;
import no.torteno.tools.MathUtils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.range.FloatRangeBuilder;
import no.torteno.tools.param.ParameterName;

import org.jspecify.annotations.Nullable;

/**
 * Vertical view that draws the ping sector together with its overlay layers.
 */
public final class VerticalView extends PingCanvas {

    public VerticalView(PlaybackModel model) {
        super(BeamType.VERTICAL, model);

        // The camera is wired into the transform chain here; notifySelection later resets it to
        // the identity transform.
        transform.getRoot().add(camera);
        camera.add(transformChain);

        addLayer(new TextureNode(this, new ParameterName("VerticalTextureNode", "Data texture")));
        addLayer(new PingView(this, new ParameterName("VerticalBlindAreaNode", "Blind area")));
        addLayer(new OmniSliceIndicator(this, new ParameterName("VerticalOmniSliceIndicatorNode", "Omni slice indicator")));
        addLayer(new HorizontalRangeNode(this, new ParameterName("VerticalRangeRingsNode", "Range rings")));
        addLayer(new HorizontalRangeRuler(this, new ParameterName("VerticalHorizontalRangeNode", "Horizontal range")));
        addLayer(new DepthRangeRuler(this, new ParameterName("VerticalDepthRangeNode", "Depth range")));
        addLayer(new SpokeGridLayer(this, new ParameterName("VerticalGridBeamsNode", "Grid beams")));
        addLayer(new RingGridLayer(this, new ParameterName("VerticalGridRingsNode", "Grid rings")));
        addLayer(new TargetTrack(this, new ParameterName("VerticalTargetTrackNode", "Target track")));
    }

    /**
     * Treats the point's x as distance along the ping's bearing and ignores its y. For bearing 90
     * and x 10 the planar point is about (0, 10), which the hit tester then unprojects.
     */
    public static GeoPoint toPlanar(Point2D point, Ping ping,
        HitTester transformer) {

        double distance = point.getX();

        double angle = Math.toRadians(ping.getBearing());

        double x = distance * Math.cos(angle);
        double y = distance * Math.sin(angle);

        return transformer.unproject(new Point2D.Double(x, y));
    }

    @Override
    public double getHeading() {
        // The vertical view is not rotated by heading; 0 is returned for every ping.
        return 0;
    }

    @Override
    protected void updateBounds(Ping ping, float transducerRadius) {
        // The bounds come from a polygon of the sector: the origin, both edge points at the
        // transducer radius, and each multiple of 90 degrees passed between start and end. The arc
        // reaches its furthest extent at those axis points.
        AngleRange areaCoverage = ping.getAngleRange();

        /* Generate polygon. */
        List<Float> vertexArrayX = new ArrayList<>();
        List<Float> vertexArrayY = new ArrayList<>();
        vertexArrayX.add(0f);
        vertexArrayY.add(0f);

        vertexArrayX.add(
                transducerRadius * (float) Math.cos(Math.toRadians(areaCoverage.getStart())));
        vertexArrayY.add(
                transducerRadius * (float) Math.sin(Math.toRadians(areaCoverage.getStart())));

        vertexArrayX.add(
                transducerRadius * (float) Math.cos(Math.toRadians(areaCoverage.getEnd())));
        vertexArrayY.add(
                transducerRadius * (float) Math.sin(Math.toRadians(areaCoverage.getEnd())));

        double d = Math.signum(areaCoverage.getEnd() - areaCoverage.getStart());
        // Add vertices so that polygon covers the correct area
        double angle = d > 0 ? Math.ceil(areaCoverage.getStart() / 90) * 90 : Math.floor(areaCoverage.getStart() / 90) * 90;
        while (Math.abs(angle - areaCoverage.getStart()) < Math.abs(areaCoverage.getEnd() - areaCoverage.getStart())) {
            vertexArrayX.add(
                    transducerRadius * (float) Math.cos(Math.toRadians(angle)));
            vertexArrayY.add(
                    transducerRadius * (float) Math.sin(Math.toRadians(angle)));
            angle += d * 90;
        }

        // The view shows the polygon's extent.
        FloatRangeBuilder xs = new FloatRangeBuilder();
        xs.includeAll(MathUtils.toFloatArray(vertexArrayX));
        FloatRangeBuilder ys = new FloatRangeBuilder();
        ys.includeAll(MathUtils.toFloatArray(vertexArrayY));
        transform.setView(xs.toInterval(), ys.toInterval());
    }

    @Override
    protected @Nullable HitTester getPickFrame() {
        return null;
    }

    @Override
    public GeoPoint toSceneCoords(Point2D viewPoint) {
        // Returns a NaN GeoPoint while the current ping or the hit tester is missing.
        Ping currentPingNode = getCurrentPingNode();
        HitTester hitTester = getHitTester();
        if (currentPingNode != null && hitTester != null) {
            return toPlanar(screenToPing(viewPoint), currentPingNode, hitTester);
        }
        return new GeoPoint(Double.NaN, Double.NaN);
    }

    @Override
    public Point2D fromSceneCoords(GeoPoint dataPoint, double depth) {
        Ping ping = getCurrentPingNode();
        HitTester hitTester = getHitTester();
        if (ping == null || hitTester == null) {
            return new Point2D.Double(Double.NaN, Double.NaN);
        }

        // The dot product of the projected point with the bearing's unit vector gives the distance
        // along the bearing, which undoes the x used by toPlanar. The depth argument is subtracted
        // from the depth offset for y, so depth 0 lands on the offset line.
        double angle = Math.toRadians(ping.getBearing());

        double cosAzOffset = Math.cos(angle);
        double sinAzOffset = Math.sin(angle);

        Point2D swapped = hitTester.project(dataPoint);

        double x = cosAzOffset * swapped.getX() + sinAzOffset * swapped.getY();
        double y = getTransducerSettings().depthOffset.getFloat() - depth;

        return new Point2D.Double(x, y);
    }

    @Override
    public double getRange(Point2D pixelPoint) {
        // The point's y is used as given: with offset 5 and y -20, depthAt returns 25.
        return depthAt(pixelPoint, getTransducerSettings());
    }

    public static double depthAt(Point2D point, ProfosTransducerSettings analysis) {
        double offset = analysis.depthOffset.getFloat();
        return offset - point.getY();
    }

    public void notifySelection() {
        camera.setTransform(new Transform());
        notifyChanged();
    }
}
