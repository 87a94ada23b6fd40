// Stand-in for the desktop host's phantom echogram zoom: dragging across the echogram shows the pings dragged over.
package no.torteno.lsss.phantom.echogram.gui.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;

import org.jetbrains.annotations.Nullable;

/**
 * While dragging, the pings between the start and the mouse are outlined; letting go shows them across the view. A
 * right click shows all the pings again.
 */
public class PhantomZoomOverlay extends BasePhantomOverlay {
    @Nullable
    private PingIndex anchor;
    private float anchorX;
    private float currentX;

    public PhantomZoomOverlay(Plugin plugin, OverlayContext<?> context, BasePhantomEchogramModule module) {
        super(context, module);
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public void onDrag(MouseEvent event) {
        if (getView().getDataFileSet().isEmpty()) {
            return;
        }
        if (anchor == null) {
            anchor = getView().pingAt(event.getX());
            anchorX = event.getX();
        }
        currentX = event.getX();
        getRepaint().run();
    }

    @Override
    public void onRelease(MouseEvent event) {
        if (anchor != null) {
            PingIndex end = getView().pingAt(event.getX());
            if (!end.equals(anchor)) {
                getView().setVisibleRange(PingRange.ofUnsorted(anchor, end));
            }
            anchor = null;
            getRepaint().run();
        }
    }

    @Override
    public void onClick(MouseEvent event) {
        if (SwingUtilities.isRightMouseButton(event) && !getView().getDataFileSet().isEmpty()) {
            getView().setVisibleRange(null);
        }
    }

    @Override
    protected Painter createPainter() {
        if (anchor == null) {
            return EMPTY_PAINTER;
        }
        Rectangle2D band = new Rectangle2D.Float(Math.min(anchorX, currentX), 0, Math.abs(currentX - anchorX),
                getView().getHeight());
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.setColor(Color.DARK_GRAY);
                g.draw(band);
            }
        };
    }
}
