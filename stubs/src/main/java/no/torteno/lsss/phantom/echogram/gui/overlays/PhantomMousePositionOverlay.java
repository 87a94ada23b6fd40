// Stand-in for the desktop host's phantom echogram mouse position: marks the ping and depth the mouse points at.
package no.torteno.lsss.phantom.echogram.gui.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import no.torteno.korona.data.util.position.PingDepth;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.interaction.MouseTracker;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.ListenerRegistry;

/**
 * Crossing lines through the host's mouse position (a depth at a ping), with the depth written beside them.
 */
public class PhantomMousePositionOverlay extends BasePhantomOverlay {
    private final MouseTracker tracker;

    public PhantomMousePositionOverlay(Plugin plugin, OverlayContext<?> context, BasePhantomEchogramModule module) {
        super(context, module);
        tracker = context.getMouseTracker();
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        registry.register(getRepaint(), getView().getChanges(), tracker.changes());
    }

    @Override
    protected Painter createPainter() {
        PingDepth position = tracker.getDepthPosition().orElse(null);
        if (position == null || getView().getDataFileSet().isEmpty()) {
            return EMPTY_PAINTER;
        }
        float x = getView().toX(position.ping());
        float y = getView().toY(position.depth());
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.setColor(Color.RED);
                g.draw(new Line2D.Float(x, 0, x, getView().getHeight()));
                g.draw(new Line2D.Float(0, y, getView().getWidth(), y));
                g.drawString(String.format("%.1f m", position.depth()), x + 3, y - 3);
            }
        };
    }
}
