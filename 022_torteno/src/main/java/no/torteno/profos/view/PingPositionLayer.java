/*
 * Draws an orange vertical line at the echogram x of the current playback entry and lets a click
 * pick the entry under the mouse. createPainter maps the current entry through the data index to
 * an echogram ping and then to a pixel column. onClick goes the other way: from the clicked column
 * to an echogram ping, then through findTransducer to a PROFOS entry, which becomes the current
 * frame. The line follows view changes, frame changes and the time offset parameter.
 */
package no.torteno.profos.view;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.view.painters.VerticalLinePainter;
import no.torteno.playback.ColorPalette;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.tools.event.ListenerRegistry;

/**
 * Draw a simple position indicator for the selected ping.
 */
public class PingPositionLayer extends EchogramLayer {

    /**
     * Radius passed to the marker for the selected ping.
     */
    private static final float MARKER_RADIUS = 5f;
    /**
     * The session is kept for registering listeners; the data index is taken from it once.
     */
    private final ProfosSession session;
    private final ProfosDataIndex source;

    public PingPositionLayer(OverlayContext<ProfosPlugin> context, EchogramView view) {
        super(context, view);
        session = context.getPlugin().getProfosData();
        source = session.getDataIndex();
    }

    @Override
    protected void registerListeners(ListenerRegistry registry) {
        // Redraws on view changes, on new pings from the playback model, and on data page changes.
        registry.register(getRepaint(), getView().getChanges(), session.getPlayback().getFrameChanges(),
                session.getDataPlugin().timeOffsetParameter);
    }

    @Override
    protected Painter createPainter() {
        // With no selected ping, or no position for it, no marker is drawn.
        DataEntry selected = source.getPlayback().getCurrentFrame();
        if (selected == null) {
            return EMPTY_PAINTER;
        }
        Ping startLocation = source.findPingTime(selected);
        if (startLocation == null) {
            return EMPTY_PAINTER;
        }
        // The time is converted to the echogram's time value before it is mapped to a pixel, as in
        // the other layers.
        float left = getView().toX(PingMapping.instantToTimeValue(startLocation.getTime()), PingMapping.TIME);
        return new VerticalLinePainter(left, MARKER_RADIUS, getView().getHeight(), ColorPalette.orange);
    }

    @Override
    public void setHoverCursor(boolean warmth) {
        // Only entering hover sets the west-resize cursor; leaving hover changes nothing here.
        if (warmth) {
            changeCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        }
    }

    @Override
    public String getTooltipText(Point at) {
        return "Profos ping position";
    }

    @Override
    public void onClick(MouseEvent e) {
        // The click's x is mapped to the echogram's ping, then through the time offset to the
        // PROFOS entry there, which becomes the current one.
        Ping location = getView().getDataFileSet().getPing(getView().pingAt(e.getX()));
        // When no PROFOS entry maps to the clicked ping, the current frame is left unchanged.
        DataEntry mapped = source.findTransducer(location);
        if (mapped != null) {
            source.getPlayback().setCurrentFrame(mapped);
        }
    }
}
