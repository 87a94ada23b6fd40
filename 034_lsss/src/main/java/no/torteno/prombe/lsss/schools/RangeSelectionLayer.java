package no.torteno.prombe.lsss.schools;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.EngineSession;
import no.torteno.prombe.lsss.engine.core.PingTracker;
import no.torteno.tools.range.Range2;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.ui.Dialogs;

/**
 * Marks the current PROMBE range and the ranges excluded from PROMBE data on the echogram.
 * <p>
 * Clicking on the layer sets the PROMBE ping position.
 */
public final class RangeSelectionLayer extends EchogramLayer {

    /**
     * session is used for the timeline, current frame and exclusion layer; visibleRange is the
     * tracker that receives the ping position on click.
     */
    private final EngineSession session;
    private final PingTracker visibleRange;

    public RangeSelectionLayer(final PrombeApp app, final OverlayContext parent, final EchogramView clientProps) {
        super(parent, clientProps);
        PrombeEngine engine = app.getEngine();
        this.session = engine.getSession();
        this.visibleRange = engine.getPingTracker();
    }

    @Override
    protected void registerListeners(final ListenerRegistry binder) {
        // Repaints on view change, session changes and exclusion-layer changes; other state read
        // in createDrawable shows only after one of these fires.
        binder.register(getRepaint(), new ChangeSignal[]{
            getView().getChanges(), session.getChanges(), session.getLayer().getChangeSignal()
        });
    }

    @Override
    public JPopupMenu createPopupMenu(final Point point) {
        JPopupMenu popup = new JPopupMenu();
        // Both actions compute the visible range when chosen, not when the menu is built.
        popup.add("Exclude visible range from PROMBE data").addActionListener(
            o -> session.getLayer().exclude(getVisibleRange())
        );
        popup.add("Include visible range from PROMBE data").addActionListener(
            o -> session.getLayer().include(getVisibleRange())
        );
        return popup;
    }

    /**
     * Computes the time range of the LSSS's visible PROMBE data.
     *
     * @return time range of the PROMBE data calculated from the current time range of the LSSS data panel
     */
    private PingRange getVisibleRange() {
        PingRange lsssVisible = getView().getVisibleRange();
        // The visible range is in LSSS time and is converted to PROMBE time before include or
        // exclude.
        return session.getTimeline().toPrombeRange((Range2) lsssVisible);
    }

    @Override
    protected Painter createPainter() {
        PingRange selection = session.getCurrentFrame().getTotalRange();
        // With no current range, nothing is drawn, including the excluded ranges.
        if (selection.isEmpty()) {
            return EMPTY_PAINTER; // nothing to draw without a current range
        }

        // Both kinds of rectangle fill a 5-pixel strip at the bottom: layer height 100 gives y
        // from 95 to 100.
        float tick = getView().getHeight(); // Bottom of the layer
        float top = tick - 5;
        Path2D.Float excludedPath = new Path2D.Float();
        for (Range2 excludedRange : session.getLayer().getExcludedRanges()) {
            // Excluded ranges are kept in PROMBE time and converted to LSSS time before mapping to
            // pixels.
            PingRange lsssRange = session.getTimeline().toLsssRange(excludedRange);

            Dialogs.appendRectangle(excludedPath,
                getView().toX(lsssRange.lower), top,
                getView().toX(lsssRange.upper), tick);
        }

        Path2D.Float selectionPath = new Path2D.Float();
        PingRange lsssSelection = session.getTimeline().toLsssRange((Range2) selection);
        Dialogs.appendRectangle(selectionPath,
            getView().toX(lsssSelection.lower), top,
            getView().toX(lsssSelection.upper), tick);
        // The selection goes in as the outline and the exclusions as the highlight; the highlight
        // is painted last in gray and covers the selection where they overlap, and only the
        // selection counts for hit testing.
        return new SchoolPathDrawable(selectionPath, excludedPath);
    }

    @Override
    public void setHoverCursor(final boolean cursorChanged) {
        if (cursorChanged) {
            changeCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    /**
     * A click anywhere on the layer moves the ping position; the y coordinate is ignored.
     */
    @Override
    public void onClick(final MouseEvent evt) {
        // Map clicked pixel x coordinate to LSSS ping time.
        PingIndex lsssPosition = getView().pingAt((double) evt.getX());
        // Map LSSS ping time to PROMBE ping time
        PingIndex pingPosition = session.getTimeline().toPrombePing(lsssPosition);
        // Set PROMBE ping position
        visibleRange.setPosition(pingPosition);
    }

}
