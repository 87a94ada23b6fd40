/*
 * Draws a line over the echogram's visible pings showing the depth at which the current ping's
 * tilted beam would reach each ping's position. createPainter reads the current ping from the
 * playback in the shared data index and uses its position as the centre. It then walks the visible
 * ping indices and turns each nearby position's distance into a depth, through the tilt and the
 * transducer depth offset. Each unbroken run of nearby positions becomes a separate subpath of one
 * Path2D, which StrokeLayer strokes. The registered listeners repaint the view, and so rebuild the
 * path, when the view or the active ping changes.
 */
package no.torteno.profos.view;

import java.awt.geom.Path2D;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.ui.Painter;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.ui.path.PathCollector;
import no.torteno.tools.ui.path.PathSink;

/**
 * Shows a track line for the positions within range of the current ping.
 */
public class SeabedLineLayer extends EchogramLayer {

    /**
     * Shared data index that supplies the playback (current ping and transducer settings) and the
     * ping lookup by entry. It is taken once from the plugin when the layer is built.
     */
    private final ProfosDataIndex source;

    public SeabedLineLayer(OverlayContext<ProfosPlugin> context, EchogramView view) {
        super(context, view);
        source = context.getPlugin().getProfosData().getDataIndex();
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        // The track is rebuilt on view changes and whenever the current ping changes.
        registry.register(getRepaint(), getView().getChanges(), source.getPlayback().getActiveLayerChanges());
    }

    @Override
    protected Painter createPainter() {
        // A missing ping, ping position or location each yields an empty drawing.
        no.torteno.profos.model.Ping current = source.getPlayback().getCurrentLayerData();
        if (current == null) {
            return EMPTY_PAINTER;
        }
        // Geographic position of the ping
        Ping start = source.findPingTime(current.getEntry());
        if (start == null) {
            return EMPTY_PAINTER;
        }
        GeoPoint center = start.getPosition();
        if (center == null) {
            return EMPTY_PAINTER;
        }
        // Positions farther from the ping's location than this range are not drawn. Distance and
        // range are compared as metres.
        float extent = current.getFrame().getWidthMeters() / 2;
        // The sample data's gain field holds the sector's tilt.
        double base = Math.tan(Math.toRadians(current.getSample().getGain()));
        // The offset is added to every depth, so at zero distance the line sits at the offset.
        float depthOffset = source.getPlayback().getTransducerSettings().depthOffset.getFloat();
        Path2D.Float path = new Path2D.Float();
        PathSink output = new PathCollector(path);
        int last = -1;
        for (PingIndex step : getView().getDataFileSet().getPingIndices(getView().getVisibleRange())) {
            int column = Math.round(getView().toX(step));
            if (column == last) {
                continue;
            }
            GeoPoint position = getView().getDataFileSet().getPing(step).getPosition();
            // A position without a location breaks the line, so no segment bridges the gap.
            if (position == null) {
                output.finish();
                continue;
            }
            double distanceMeters = GeoMath.distance(center, position);
            // Leaving the range also breaks the line, so separate passes stay separate runs.
            if (distanceMeters > extent) {
                output.finish();
                continue;
            }
            // Negate the depth, to draw it as positive
            float depth = depthOffset + (float) (distanceMeters * base);
            if (depth < 0) {
                depth = -depth;
            }
            output.lineTo(column, getView().toY(depth, step));
        }
        // Ends the last open run before the path is handed to the drawing.
        output.finish();
        // The path is handed over as built, and the painter keeps it for drawing.
        return new StrokeLayer(this, path);
    }
}
