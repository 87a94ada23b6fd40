package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import no.torteno.korona.data.ping.PingRecord;
import no.torteno.korona.data.util.geo.PingContext;
import no.torteno.lsss.display.Painter;
import no.torteno.promus.geometry.PingPositionCalculator;
import no.torteno.promus.sonar.model.GridSpec;
import no.torteno.tools.geo.CoordinateTransforms;
import no.torteno.tools.geo.Projection;
import no.torteno.tools.math.linear.Position;
import no.torteno.tools.math.linear.Rotations;
import no.torteno.tools.math.linear.Transform;

import org.jetbrains.annotations.Nullable;

/**
 * Beam fan of the current ping, built once in the constructor; filling an empty path draws
 * nothing.
 */
class TrackPath extends Painter
{
    private final Path2D.Float         path = new Path2D.Float();
    final PathLayer             owner;

    /**
     * initialize from current transmitter position.
     *
     * @param layer owning layer
     * @param currentEvent current sample location or null, which means no drawing
     */
    TrackPath(@Nullable PathLayer layer, @Nullable PingRecord currentEvent)
    {
        super();
        this.owner = layer;
        // Three early returns leave the path empty: no record, no location, or no GridSpec model.
        if (currentEvent==null)
            return;
        final Projection which = currentEvent.getSlot().getLocation();
        if (which==null)
            return;     // no where to draw it
        Projection mapZero = CoordinateTransforms.convert(layer.getMapView().getCenter());
        // conversion factor between map coordinate and screen display
        float mapToScreen = (float) layer.getExtent()
                            /(float) (mapZero.getUnit()*layer.getMapView().getZoom());
        // map position to screen
        Point2D screenRef = layer.getMapView().getMapping().toScreen(which);
        PingContext taskContext = new PingContext(layer.markerModel.getCalendar(),
                        currentEvent);
        Transform referenceMatrix = new PingPositionCalculator(taskContext,
                layer.pointModel.getCalibration())
        .compute(currentEvent);
        // now compute transformation from position to swing
        Transform merger = new Transform();
        merger.scale(mapToScreen);
        // A half turn about x negates y and z, matching Java2D's downward-growing screen y.
        merger.rotate(Rotations.fromAxisAngle(180, new Position(1, 0, 0)));
        merger.translate(new Position(screenRef));
        // pick up position in world coordinates
        merger = merger.multiply(referenceMatrix);
        // start point in screen coordinates
        Position start = merger.transformPoint(Position.ORIGIN);
        GridSpec model = currentEvent.getModels().get(GridSpec.class);
        if (model==null)
            return;     // no where to draw it
        final float scale = currentEvent.getSettings().getBeamLength();
        path.moveTo(start.x, start.y);
        // Beams are visited from the last index down to 0; the polygon runs from the ping position
        // out to each beam tip at the beam length and back.
        for (int i = 0; i < model.getBeamCount(); i++)
        {   // vertices by sonar beams
            // find each beam
            Position p = model.beamPoint(scale, model.getLastBeamIndex()-i);
            // pos is x,y,z in world, transform to screen
            p = merger.transformPoint(p);
            path.lineTo(p.x, p.y);
        }
        // and back to start
        path.lineTo(start.x, start.y);
    }

    @Override
    public void paint(Graphics2D gra)
    {
        gra.setColor(PointMarkerTool.MARKER_COLOR);
        gra.fill(path);
    }
}
