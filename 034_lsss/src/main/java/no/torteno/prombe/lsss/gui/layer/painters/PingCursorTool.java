package no.torteno.prombe.lsss.gui.layer.painters;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.view.echogram.layer.AbstractLayer;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.view.painters.VerticalLinePainter;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.prombe.lsss.engine.core.PingTracker;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.event.ChangeSignal;

/**
 * Draws the ping tracker position as a vertical line and lets the user drag it.
 */
public final class PingCursorTool extends EchogramLayer {

	/**
	 * Passed to the line painter as its pick tolerance.
	 */
	private static final float PICK_TOLERANCE = 5f;
	
	private final PingTracker ping;

	public PingCursorTool(PrombeApp app, OverlayContext context, AbstractLayer layer) {
		super(context, layer.getEchogramView());
		this.ping = app.getEngine().getSchoolSource();
	}

	@Override
	protected void registerListeners(ListenerRegistry inputs) {
        inputs.register(getRepaint(), new ChangeSignal[]{getTimeCursor().getChangeSignal(), ping.getSelection()});
	}

	@Override
	protected Painter createPainter() {
		PingIndex date = ping.getCurrentPosition();
		// No current position means no line.
		if (date == null) {
			return EMPTY_PAINTER;
		}
		float x = getHorizontalAxis().toX(date.getInstant());
		// Positions outside the visible width, edges included as visible, draw nothing.
		if (x < 0 || x > getWidth()) {
			return EMPTY_PAINTER;
		}
		return new VerticalLinePainter(x, PICK_TOLERANCE, getHeight(), PrombeColors.LIGHT_CYAN);
	}

	@Override
	public void updateCursor(boolean hasPointedTo) {
		// The cursor is only changed while the line is pointed to.
		if (hasPointedTo) {
			setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
		}
	}

	@Override
	public String getToolTipText(Point where) {
		return "PROMBE ping position";
	}

	/**
	 * Seeking moves the shared time cursor; the line follows through the time cursor signal.
	 */
	@Override
	public void seekTo(MouseEvent e) {
		long time = getHorizontalAxis().toTime(e.getX());
		getTimeCursor().setTime(time);
	}

}
