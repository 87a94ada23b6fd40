/*
 * Draws a 5 pixel strip at the bottom of the echogram view. Gray rectangles mark the data file
 * label ranges and a blue rectangle marks the depth engine's current selection. Both are drawn
 * only when the selection is non-empty and overlaps the visible range. The popup menu excludes or
 * includes the visible range in the PROMUS data. Dragging moves the cursor to the ping under the
 * mouse. The layer repaints on view, depth engine and label range changes.
 */
package no.torteno.promus.lsss.browser.layer;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.DataFileLabels;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.ui.Dialogs;

/**
 * A layer marking the selected PROMUS range above the ranges of the PROMUS data.
 */
public final class RangeLayer extends EchogramLayer {
    /**
     * Supplies the current selection, the calendar that maps ping numbers to indices, and
     * conversions between its ping space and the LSSS ping space.
     */
    private final DepthEngine dataSource;
    /**
     * Holds the data ranges as float intervals of ping numbers; the menu actions edit them and its
     * change event triggers a repaint.
     */
    private final DataFileLabels rangeSource;
    /**
     * Cursor that dragging moves.
     */
    private final DepthCursor selection;


    public RangeLayer(PromusPlugin plugin, OverlayContext<?> context, EchogramView view) {
        super(context, view);

        PromusEngine engine = plugin.getEngine();
        dataSource = engine.getDepthEngine();
        rangeSource = engine.getDataFileLabels();
        selection = engine.getCursor();
    }


    @Override
    protected void registerListeners(ListenerRegistry registry) {
        registry.register(
                getRepaint(),
                getView().getChanges(),
                dataSource.getChanged(),
                rangeSource.getChanged());
    }


    @Override
    public JPopupMenu createPopupMenu(Point click) {
        JPopupMenu rangePopup = new JPopupMenu();

        // Both actions act on the range selectedRange returns, which is the view's whole visible
        // range, not the blue selection.
        rangePopup.add("Exclude visible range from PROMUS data")
                .addActionListener(e -> rangeSource.exclude(selectedRange()));
        rangePopup.add("Include visible range from PROMUS data")
                .addActionListener(e -> rangeSource.include(selectedRange()));

        return rangePopup;
    }


    private FloatInterval selectedRange() {
        PingRange echoRange = getView().getVisibleRange();

        // Converts the echogram's visible range into the data source's index space (its ping
        // numbers, as the exclusions keep them).
        PingRange dataRange = dataSource.getDataSource().toPrombeRange(echoRange);
        // The bounds are data-space ping numbers stored as floats, the same form in which
        // rangeSource keeps its ranges.
        return FloatInterval.of(dataRange.lower.getPingNumber(), dataRange.upper.getPingNumber());
    }


    @Override
    protected Painter createPainter() {
        // An empty selection hides the whole strip, including the gray data ranges.
        PingRange current = dataSource.getSelection().getRange();

        if (current.isEmpty()) {
            return EMPTY_PAINTER;
        }

        PingRange range = dataSource.getDataSource().toLsssRange(current);

        // If the selection is out of view, nothing is drawn, even when some data ranges are
        // visible.
        if ( ! range.overlaps(getView().getVisibleRange())) {
            return EMPTY_PAINTER;
        }

        Path2D.Float rangePath = new Path2D.Float();
        // The strip covers the bottom 5 pixels, from height minus 5 down to the bottom edge.
        float top = getView().getHeight();
        float bottom = top - 5;

        for (FloatInterval individualRange : rangeSource.getRanges()) {
            // Float bounds are truncated to long ping numbers before the calendar lookup; for
            // example, 120.9 becomes ping number 120. The index range is then converted to LSSS
            // pings for drawing.
            PingRange rectangle = dataSource.getDataSource().toLsssRange(PingRange.ofUnsorted(
                    dataSource.getCalendar().getPingIndex((long) individualRange.lo),
                    dataSource.getCalendar().getPingIndex((long) individualRange.hi)));
            Dialogs.appendRectangle(rangePath, getView().toX(rectangle.lower), bottom, getView().toX(rectangle.upper), top);
        }

        Path2D.Float selected = new Path2D.Float();
        Dialogs.appendRectangle(selected, getView().toX(range.lower), bottom, getView().toX(range.upper), top);

        // The blue selection is passed as the fill area and the gray ranges as the outline, so
        // RegionShape paints gray over blue where they overlap.
        return new RegionShape(selected, rangePath);
    }


    @Override
    public void setHoverCursor(boolean insideBoundingBox) {
        // Only sets a cursor when the pointer is inside the bounding box; when it is outside, the
        // cursor is left as it is.
        if (insideBoundingBox) {
            changeCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }


    @Override
    public void onDrag(MouseEvent e) {
        // Each drag event selects the ping at the mouse x, so the selection follows the drag.
        selection.select(getView().pingAt(e.getX()));
    }
}
