// Stand-in for the desktop host's data overlay of an echogram: the ping ranges a plug-in's data layer has excluded,
// shaded over the view.
package no.torteno.lsss.view.echogram.layer.painters;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.layers.DataLayer;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.ListenerRegistry;

public class EchogramDataPainter extends EchogramLayer {
    private static final Color EXCLUDED = new Color(128, 128, 128, 128);
    private final DataLayer layer;

    public EchogramDataPainter(Plugin plugin, OverlayContext context, EchogramView view, DataLayer layer) {
        super(context, view);
        this.layer = layer;
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        registry.register(getRepaint(), layer.getChangeSignal(), getView().getChanges());
    }

    @Override
    protected Painter createPainter() {
        List<PingRange> excluded = layer.getExcludedRanges();
        if (excluded.isEmpty()) {
            return EMPTY_PAINTER;
        }
        EchogramView view = getView();
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.setColor(EXCLUDED);
                for (PingRange range : excluded) {
                    int from = Math.round(view.toX(range.lower));
                    int to = Math.round(view.toX(range.upper));
                    g.fillRect(Math.min(from, to), 0, Math.abs(to - from) + 1, view.getHeight());
                }
            }
        };
    }
}
