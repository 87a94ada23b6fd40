// Stand-in for the desktop host's phantom echogram depth markers: equidistant horizontal lines across the echogram.
package no.torteno.lsss.phantom.echogram.gui.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;

import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;

/**
 * A labelled line every {@link #STEP} metres of range.
 */
public class PhantomDepthMarkerOverlay extends BasePhantomOverlay {
    static final float STEP = 10;

    public PhantomDepthMarkerOverlay(Plugin plugin, OverlayContext<?> context, BasePhantomEchogramModule module) {
        super(context, module);
    }

    @Override
    protected Painter createPainter() {
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.setColor(Color.GRAY);
                float first = (float) Math.ceil(getView().getTopRange() / STEP) * STEP;
                for (float range = first; range <= getView().getBottomRange(); range += STEP) {
                    float y = getView().toY(range);
                    g.draw(new Line2D.Float(0, y, getView().getWidth(), y));
                    g.drawString(Math.round(range) + " m", 2, y - 2);
                }
            }
        };
    }
}
