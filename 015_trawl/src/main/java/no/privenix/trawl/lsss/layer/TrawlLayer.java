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
     * Resolved once, at construction. The cast throws if the lookup does not return a TrawlPlugin.
     */
    private final TrawlDataCombiner data = ((TrawlPlugin) getPlugin(TrawlPlugin.class))
            .getContext().getDataCombiner();

    public TrawlLayer(OverlayContext context, EchogramView layer) {
        super(context, layer);
    }

    protected void registerListeners(ListenerRegistry layers) {
        layers.register(getRepaint(), data.getUpdates(), getView().getChanges());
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

        Path2D.Float p1 = new Path2D.Float();
        Path2D.Float p2 = new Path2D.Float();
        PathSink shape1 = new CollinearMerger(new PathCollector(p1));
        PathSink shape2 = new CollinearMerger(new PathCollector(p2));

        for (TrawlSample sample : samples) {
            // Leading points outside the map are skipped. Once one point maps, the first unmapped
            // point ends this sample, so each sample gives at most one run.
            boolean started = false;
            for (TrawlPoint point : sample.points) {
                double r = PingMapping.ofTime(point.time);
                PingIndex s = map.getContainingPingIndex(r, PingMapping.TIME);
                if (s != null) {
                    started = true;

                    float x = getView().toX(r, PingMapping.TIME);
                    float d1 = map.toRange(point.upperDepth);
                    float d2 = map.toRange(point.lowerDepth);
                    // Upper depth feeds the first curve and lower depth the second, both at the
                    // same x.
                    shape1.lineTo(x, getView().toY(d1, s));
                    shape2.lineTo(x, getView().toY(d2, s));
                } else if (started) {
                    // quit
                    break;
                }
            }
            // Runs once per sample, even when none of its points mapped.
            shape1.finish();
            shape2.finish();
        }

        return new PathPainter(this, p1, p2);
    }
}
