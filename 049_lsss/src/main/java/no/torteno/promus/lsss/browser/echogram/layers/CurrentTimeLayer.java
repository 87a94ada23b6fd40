/*
 * Draws a blue vertical line at the ping the engine's cursor currently holds, and lets the user
 * drag that line to select another ping. The line's x comes from the view's ping-to-pixel mapping.
 * Its width comes from the line width parameter of the echogram's MarkerLineLayer. View changes,
 * cursor selection events and changes to that width all trigger a repaint through one shared
 * repaint runnable.
 */
package no.torteno.promus.lsss.browser.echogram.layers;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.phantom.echogram.BasePhantomOverlay;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.view.painters.VerticalLinePainter;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.echogram.PhantomEchogram;
import no.torteno.promus.lsss.browser.layer.MarkerLineLayer;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.event.ListenerRegistry;

public final class CurrentTimeLayer extends BasePhantomOverlay {

    private final PromusEngine engine;
    private final Runnable cursorSource = getRepaint();

    public CurrentTimeLayer(PromusPlugin plugin, OverlayContext<?> context, PhantomEchogram parent) {
        super(context, parent);
        engine = plugin.getEngine();
    }

    private final Supplier<MarkerLineLayer> markerSupplier = findLayer(MarkerLineLayer.class);

    @Override
    protected void registerListeners(ListenerRegistry dependencies) {
        // All three sources share the layer's repaint runnable, so a view change, a new cursor
        // selection or a width edit rebuilds the painter.
        dependencies.register(cursorSource,
                getView().getChanges(),
                engine.getCursor().getSelected(),
                markerSupplier.get().lineWidth.changes()
        );
    }

    @Override
    protected Painter createPainter() {
        PingIndex current = engine.getCursor().getCurrentValue();
        if (current == null) {
            return EMPTY_PAINTER;
        }
        float x = getView().toX(current);
        // A cursor ping outside the view draws nothing. The test is inclusive, so in a view 800
        // wide x = 800 still draws while x = -1 does not.
        if (x < 0 || x > getView().getWidth()) {
            return EMPTY_PAINTER;
        }
        int width = markerSupplier.get().lineWidth.getInt();
        return new VerticalLinePainter(x, width, getView().getHeight(), Color.BLUE);
    }

    @Override
    public void setHoverCursor(boolean active) {
        if (active) {
            changeCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }
    }

    @Override
    public void onDrag(MouseEvent e) {
        // The line itself redraws only when the cursor's selected event fires.
        engine.getCursor().select(getView().pingAt(e.getX()));
    }

}
