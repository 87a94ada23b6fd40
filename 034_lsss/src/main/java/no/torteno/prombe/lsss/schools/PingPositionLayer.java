package no.torteno.prombe.lsss.schools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.paint.plot.TickMarker;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.core.PingTracker;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.ListenerRegistry;

/**
 * Displays the current PROMBE ping position as a tick mark; dragging on the layer moves it.
 */
public final class PingPositionLayer extends EchogramLayer {

    /**
     * session supplies the timeline; pingCursor holds the ping position that is shown and set.
     */
    private final EngineSession session;
    private final PingTracker pingCursor;

    public PingPositionLayer(final PrombeApp app, final OverlayContext parent, final EchogramView clientProps) {
        super(parent, clientProps);
        PrombeEngine engine = app.getEngine();
        this.session = engine.getSession();
        this.pingCursor = engine.getPingTracker();
    }

    @Override
    protected void registerListeners(final ListenerRegistry binder) {
        // The tick redraws only when the view or the tracker's selection signal fires.
        binder.register(
            getRepaint(),
            new Object[]{
                getView().getChanges(),
                pingCursor.getSelection()
            });
    }

    @Override
    protected Painter createPainter() {
        PingIndex gpsPosition = pingCursor.getCurrentPosition();
        // No position set means no tick.
        if (gpsPosition == null) {
            return EMPTY_PAINTER;
        }

        // Translate PROMBE ping time to LSSS ping time
        PingIndex lsssZeroPosition = session.getTimeline().toLsssPing(gpsPosition);
        float x = getView().toX(lsssZeroPosition);
        // Only positions inside the layer width are drawn; one at exactly 0 or the width is still
        // drawn at the edge.
        if (x < 0 || x > getView().getWidth()) {
            return EMPTY_PAINTER;
        }

        return new TickMarker(x, markerHalfWidth, getView().getHeight(), PrombeColors.LIGHT_CYAN);
    }

    @Override
    public void setHoverCursor(final boolean cursorChanged) {
        if (cursorChanged) {
            // The resize cursor indicates the tick can be dragged sideways.
            changeCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }
    }

    @Override
    public String getTooltipText(Point point) {
        return "PROMBE ping position";
    }

    /**
     * Each drag event moves the ping position to the column under the pointer; the y coordinate is
     * ignored.
     */
    @Override
    public void onDrag(final MouseEvent evt) {
        // Map pixel x coordinate to LSSS ping time
        PingIndex lsssPosition = getView().pingAt((double) evt.getX());
        // Map LSSS ping time to PROMBE ping time
        PingIndex pingPosition = session.getTimeline().toPrombePing(lsssPosition);
        // Set PROMBE ping position
        pingCursor.setPosition(pingPosition);
    }

    /**
     * Size of the ping position tick mark.
     */
    private static final float markerHalfWidth = 5f;

}
