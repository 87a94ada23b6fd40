// Stand-in for the desktop host's phantom echogram file markers: a mark at the bottom of the echogram where its data
// start.
package no.torteno.lsss.phantom.echogram.gui.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.event.ListenerRegistry;

/**
 * The view's pings are one file set: a triangle at the bottom under its first ping, when that is visible.
 */
public class PhantomFileMarkerOverlay extends BasePhantomOverlay {
    private static final int SIZE = 6;

    public PhantomFileMarkerOverlay(Plugin plugin, OverlayContext<?> context, BasePhantomEchogramModule module) {
        super(context, module);
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        registry.register(getRepaint(), getView().getChanges());
    }

    @Override
    protected Painter createPainter() {
        if (getView().getDataFileSet().isEmpty()) {
            return EMPTY_PAINTER;
        }
        int x = Math.round(getView().toX(getView().getDataFileSet().getTotalRange().lower));
        if (x < 0 || x > getView().getWidth()) {
            return EMPTY_PAINTER;
        }
        int bottom = getView().getHeight();
        Polygon mark = new Polygon(new int[] {x - SIZE, x + SIZE, x}, new int[] {bottom, bottom, bottom - SIZE}, 3);
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.setColor(Color.BLACK);
                g.fill(mark);
            }
        };
    }
}
