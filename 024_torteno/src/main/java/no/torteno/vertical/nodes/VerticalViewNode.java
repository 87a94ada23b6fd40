/*
 * Builds the vertical view, a scene whose x is horizontal range along the sweep's bearing and
 * whose y gives depth as the depth offset minus y. The constructor places the transform node under
 * the orthographic root and the group node under the transform node, then registers the layers.
 * When the radius changes, the orthographic clipping box is fitted around the sweep's sector. The
 * geo conversions go through the sweep's bearing and the transformer's position, and they return
 * NaN points when either of these is missing.
 */
package no.torteno.vertical.nodes;

import java.awt.geom.Point2D;

import no.torteno.omni.data.display.DisplayParams;
import no.torteno.omni.data.sample.AngleRange;
import no.torteno.omni.data.sample.Sample;
import no.torteno.omni.data.sample.ViewMode;
import no.torteno.omni.data.sample.geometry.PositionRecord;
import no.torteno.omni.view.SurveyModel;
import no.torteno.omni.node.AbstractMapView;
import no.torteno.omni.node.DataTextureNode;
import no.torteno.omni.node.RadialLinesLayer;
import no.torteno.omni.node.RangeScaleLayer;
import no.torteno.omni.node.RingsLayer;
import no.torteno.omni.node.SectorLayer;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRangeBuilder;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

/**
 * A 2D vertical view, displaying the sample data as a colored texture together
 * with grid, range and target track layers.
 */
public final class VerticalViewNode extends AbstractMapView
{

    public VerticalViewNode(final SurveyModel model)
    {
        super(ViewMode.VERTICAL, model);

        orthoModule.getRootNode().addChild(transformNode);

        transformNode.addChild(groupNode);

        addLayer(new DataTextureNode(this, new Name("VerticalTextureNode", "Data texture")));
        addLayer(new SectorLayer(this, new Name("VerticalBlindAreaNode", "Blind area")));
        addLayer(new OmniSliceIndicatorNode(this, new Name("VerticalOmniSliceIndicatorNode", "Omni slice indicator")));
        addLayer(new RangeScaleLayer(this, new Name("VerticalRangeRingsNode", "Range rings")));
        addLayer(new HorizontalRangeNode(this, new Name("VerticalHorizontalRangeNode", "Horizontal range")));
        addLayer(new DepthRangeNode(this, new Name("VerticalDepthRangeNode", "Depth range")));
        addLayer(new RadialLinesLayer(this, new Name("VerticalGridBeamsNode", "Grid beams")));
        addLayer(new RingsLayer(this, new Name("VerticalGridRingsNode", "Grid rings")));
        addLayer(new TargetTrackNode(this, new Name("VerticalTargetTrackNode", "Target track")));
    }

    /**
     * Only x is used. The range is split by the cosine and sine of the bearing into a planar
     * offset, which Earth turns into a point near the transformer's position; depth does not
     * change the result. Example: range 100 at bearing 90 gives an offset of about (0, 100).
     */
    public static GeoPoint toGeoPoint(final Point2D pos, final Sample sweep, final PositionRecord transformer)
    {
        double r = pos.getX();
        double b = Math.toRadians(sweep.getBearing());
        double x = r * Math.cos(b);
        double y = r * Math.sin(b);
        return Earth.getApproximateGeoPoint(transformer.getPosition(), new Point2D.Double(x, y));
    }

    @Override
    public double getWorldRange()
    {
        return 0;
    }

    @Override
    protected void onRadiusChanged(final Sample sweep, final float radius)
    {
        // Fits the clipping box around the sector that spans from the origin out to the radius,
        // between the start and end angles. The extremes of an arc lie at its end angles or at
        // multiples of 90 degrees between them, so those angles are added too.
        AngleRange a = sweep.getAngleRange();
        FloatRangeBuilder x = new FloatRangeBuilder();
        FloatRangeBuilder y = new FloatRangeBuilder();
        x.expand(0);
        y.expand(0);
        x.expand(radius * (float) Math.cos(Math.toRadians(a.getStart())));
        y.expand(radius * (float) Math.sin(Math.toRadians(a.getStart())));
        x.expand(radius * (float) Math.cos(Math.toRadians(a.getEnd())));
        y.expand(radius * (float) Math.sin(Math.toRadians(a.getEnd())));

        double direction = Math.signum(a.getEnd() - a.getStart());
        // The anchor is the first multiple of 90 at or past the start, in the sweep direction.
        // Example: start -30 and end -150 give direction -1 and anchor -90, which is added. The
        // next angle, -180, lies 150 degrees from the start, beyond the 120 degree span, so the
        // loop stops. The box is then x from -0.866r to 0.866r and y from -r to 0. Equal start and
        // end angles add no extra points.
        double anchor = direction > 0 ? Math.ceil(a.getStart() / 90) * 90 : Math.floor(a.getStart() / 90) * 90;
        for (double angle = anchor; Math.abs(angle - a.getStart()) < Math.abs(a.getEnd() - a.getStart());
            angle += direction * 90)
        {
            x.expand(radius * (float) Math.cos(Math.toRadians(angle)));
            y.expand(radius * (float) Math.sin(Math.toRadians(angle)));
        }

        orthoModule.setClippingPlanes(x.toFloatRange(), y.toFloatRange());
    }

    @Override
    protected @Nullable PositionRecord createTransformer()
    {
        return null;
    }

    @Override
    public GeoPoint toGeoPoint(final Point2D pos)
    {
        Sample sweep = getSweep();
        PositionRecord transformer = getTransformer();
        if (sweep == null || transformer == null)
        {
            // NaN coordinates signal that no conversion is possible yet.
            return new GeoPoint(Double.NaN, Double.NaN);
        }

        return toGeoPoint(pixelToWorld(pos), sweep, transformer);
    }

    @Override
    public Point2D toPoint2D(final GeoPoint geoPoint, final double worldRange)
    {
        Sample sweep = getSweep();
        PositionRecord transformer = getTransformer();
        if (sweep == null || transformer == null)
        {
            return new Point2D.Double(Double.NaN, Double.NaN);
        }

        double b = Math.toRadians(sweep.getBearing());
        double cb = Math.cos(b);
        double sb = Math.sin(b);
        Point2D offset = Earth.getApproximateOffset(transformer.getPosition(), geoPoint);
        // Projects the ground offset onto the bearing direction, which reverses the split done in
        // the static toGeoPoint; any sideways part of the offset is dropped.
        double x = cb * offset.getX() + sb * offset.getY();
        // y is the offset minus the range, so depthOf returns the range again. Example: offset 5
        // and range 20 give y = -15.
        double depth = getParams().depthOffset.getFloatValue() - worldRange;
        return new Point2D.Double(x, depth);
    }

    @Override
    public double toRange(final Point2D pos)
    {
        return depthOf(pos, getParams());
    }

    public static double depthOf(final Point2D pos, final DisplayParams params)
    {
        // Depth grows downward: a point at y = -15 with offset 5 lies at depth 20.
        return params.depthOffset.getFloatValue() - pos.getY();
    }

    public void notifyGeoPointChanged()
    {
        // Resets the transform node to identity translation, rotation and scale before the view is
        // told that it changed.
        transformNode.setTRS(TRS.IDENTITY);
        onViewChanged();
    }
}
