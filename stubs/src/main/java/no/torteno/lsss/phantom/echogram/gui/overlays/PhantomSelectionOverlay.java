// Stand-in for the desktop host's phantom echogram selection: a rectangle dragged on the echogram, handed to its
// module.
package no.torteno.lsss.phantom.echogram.gui.overlays;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.AreaEvent;
import no.torteno.lsss.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.ui.Painter;
import no.torteno.tools.selection.SelectionMode;

import org.jetbrains.annotations.Nullable;

/**
 * While dragging, the rectangle from the start to the mouse is drawn; letting go hands it to the module (with Ctrl held
 * it adds to the selection, else it replaces it).
 */
public class PhantomSelectionOverlay extends BasePhantomOverlay {
    @Nullable
    private Point start;
    @Nullable
    private Rectangle2D area;

    public PhantomSelectionOverlay(Plugin plugin, OverlayContext<?> context, BasePhantomEchogramModule module) {
        super(context, module);
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public void onDrag(MouseEvent event) {
        if (start == null) {
            start = event.getPoint();
        }
        area = new Rectangle2D.Double(Math.min(start.x, event.getX()), Math.min(start.y, event.getY()),
                Math.abs(event.getX() - start.x), Math.abs(event.getY() - start.y));
        getRepaint().run();
    }

    @Override
    public void onRelease(MouseEvent event) {
        if (area != null) {
            // The request accepts the extents that share a ping with the pings across the rectangle.
            EchogramView view = getModule().getEchogramView();
            PingIndex first = view.pingAt(area.getMinX());
            PingIndex last = view.pingAt(area.getMaxX());
            getModule().doEchogramSelection(
                    new AreaEvent(area, event.isControlDown() ? SelectionMode.ADD : SelectionMode.REPLACE,
                            (extent, source) -> first != null && last != null && extent.lower.compareTo(last) <= 0
                                    && extent.upper.compareTo(first) >= 0));
        }
        start = null;
        area = null;
        getRepaint().run();
    }

    @Override
    protected Painter createPainter() {
        Rectangle2D shown = area;
        if (shown == null) {
            return EMPTY_PAINTER;
        }
        return new Painter() {
            @Override
            public void paint(Graphics2D g) {
                g.setColor(Color.BLUE);
                g.draw(shown);
            }
        };
    }
}
