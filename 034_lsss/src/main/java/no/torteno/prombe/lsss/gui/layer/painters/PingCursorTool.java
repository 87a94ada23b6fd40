/*
 * Draggable vertical cursor for the engine's current ping position. Each repaint converts the
 * current ping's instant to an x position through the view's time mapping and draws a light cyan
 * line there. It draws nothing if there is no position or the x falls outside the view width.
 * Dragging maps the mouse x back to a time and seeks the ping tracker, and the tracker's selection
 * signal is one of the repaint inputs.
 */
package no.torteno.prombe.lsss.gui.layer.painters;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.view.echogram.layer.AbstractLayer;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.view.painters.VerticalLinePainter;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.prombe.lsss.engine.core.PingTracker;
import no.torteno.tools.event.ListenerRegistry;

public final class PingCursorTool extends EchogramLayer {

	/**
	 * Passed to the line painter as the tolerance around the line's x.
	 */
	private static final float PICK_TOLERANCE = 5f;
	
	private final PingTracker ping;

	public PingCursorTool(PrombeApp app, OverlayContext context, AbstractLayer layer) {
		super(context, layer.getEchogramView());
		this.ping = app.getEngine().getPingTracker();
	}

	@Override
	protected void registerListeners(ListenerRegistry inputs) {
        inputs.register(getRepaint(), getView().getChanges(), ping.getSelection());
	}

	@Override
	protected Painter createPainter() {
		PingIndex date = ping.getCurrentPosition();
		if (date == null) {
			return EMPTY_PAINTER;
		}
		float x = getView().toX(PingMapping.instantToTimeValue(date.getInstant()), PingMapping.TIME);
		// The bounds are inclusive, so x equal to 0 or to the width still draws.
		if (x < 0 || x > getView().getWidth()) {
			return EMPTY_PAINTER;
		}
		return new VerticalLinePainter(x, PICK_TOLERANCE, getView().getHeight(), PrombeColors.LIGHT_CYAN);
	}

	@Override
	public void setHoverCursor(boolean hasPointedTo) {
		// Only the pointed-to case changes the cursor; false leaves the cursor as it is.
		if (hasPointedTo) {
			changeCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		}
	}

	@Override
	public String getTooltipText(Point where) {
		return "PROMBE ping position";
	}

	@Override
	public void onDrag(MouseEvent e) {
		// The view's value at the mouse x is cast to long, which drops any fractional part before
		// seeking.
		long time = (long) getView().valueAt(e.getX(), PingMapping.TIME);
		ping.seekToTime(time);
	}

}
