/*
 * Overlays an echogram with the upper and lower depth curves of trawl samples. The samples come
 * from the plugin's data combiner. Updates from that combiner, and changes to the view, trigger a
 * repaint. On each repaint, createPainter maps every point's time to a ping and screen position.
 * It collects both curves into paths and hands them to a PathPainter.
 */
package no.privenix.trawl.lsss.layer;

import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.ui.path.CollinearMerger;
import no.torteno.tools.ui.path.PathCollector;
import no.torteno.tools.ui.path.PathSink;
import no.privenix.trawl.TrawlPlugin;
import no.privenix.trawl.context.data.TrawlDataCombiner;
import no.privenix.trawl.context.data.TrawlPoint;
import no.privenix.trawl.context.data.TrawlSample;

public class TrawlLayer extends EchogramLayer {

    /**
     * Resolved once, during construction, from the TrawlPlugin context; the same combiner is both
     * the event source and the sample source.
     */
    private final TrawlDataCombiner data = ((TrawlPlugin) getPlugin(TrawlPlugin.class))
            .getContext().getDataCombiner();

    public TrawlLayer(OverlayContext context, EchogramView view) {
        super(context, view);
    }

    protected void registerListeners(ListenerRegistry registry) {
        // Ties the layer's repaint to both new trawl data and view changes, so the curves are
        // rebuilt whenever either moves.
        registry.register(getRepaint(), data.getUpdates(), getView().getChanges());
    }

    // Traces the two depth curves of every sample that falls inside the current map.
    protected Painter createPainter() {
        DataFileSet map = getView().getDataFileSet();

        List<TrawlSample> samples = data.getSamples();
        // With no samples, or when map.isEmpty() holds, the inherited EMPTY_PAINTER is returned and no
        // paths are built.
        if (samples.isEmpty() || map.isEmpty()) {
            return EMPTY_PAINTER;
        }

        Path2D.Float upperPath = new Path2D.Float();
        Path2D.Float lowerPath = new Path2D.Float();
        // Each curve gets its own sink chain ending in its own path, so both curves stay separate
        // while sharing one x per point.
        PathSink upperCurve = new CollinearMerger(new PathCollector(upperPath));
        PathSink lowerCurve = new CollinearMerger(new PathCollector(lowerPath));

        for (TrawlSample sample : samples) {
            // Points before the map are skipped; once a point has fallen inside, the first point
            // outside ends the sample, so a sample that leaves and re-enters is drawn only up to
            // its first exit.
            boolean started = false;
            for (TrawlPoint point : sample.points) {
                double timeValue = PingMapping.ofTime(point.time);
                // A null index means the point's time lies outside the map.
                PingIndex pingIndex = map.getContainingPingIndex(timeValue, PingMapping.TIME);
                if (pingIndex != null) {
                    started = true;

                    float x = getView().toX(timeValue, PingMapping.TIME);
                    // Depths go through the map's range conversion before the view turns them into
                    // y for that specific ping.
                    float d1 = map.toRange(point.upperDepth);
                    float d2 = map.toRange(point.lowerDepth);
                    upperCurve.lineTo(x, getView().toY(d1, pingIndex));
                    lowerCurve.lineTo(x, getView().toY(d2, pingIndex));
                } else if (started) {
                    // quit
                    break;
                }
            }
            // Called after every sample, even one with no point inside the map.
            upperCurve.finish();
            lowerCurve.finish();
        }

        // If no point of any sample fell inside the map, this still returns a painter, with two
        // empty paths.
        return new PathPainter(this, upperPath, lowerPath);
    }
}
