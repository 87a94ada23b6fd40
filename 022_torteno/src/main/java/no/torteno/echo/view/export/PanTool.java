/*
 * Pans the camera while the left button drags. mousePressed records the start point, and each drag
 * pans from the last point to the current one and then moves the point on. Release and any change
 * of activity clear the point.
 */
package no.torteno.echo.view.export;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.jspecify.annotations.Nullable;

/**
 * Pans the view: dragging with the left button moves the scene with the pointer.
 */
public final class PanTool extends MapTool {
	private @Nullable Point dragPoint;

	public PanTool(ViewContext view) {
		super(view);
	}

	@Override
	public void setActive(boolean active) {
		// Clearing the point on both activation and deactivation keeps a drag begun under another
		// tool from panning.
		dragPoint = null;
		if (active) {
			applyCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// Any other button clears the point, so its drags do nothing.
		dragPoint = SwingUtilities.isLeftMouseButton(e) ? e.getPoint() : null;
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (dragPoint == null) {
			return;
		}
		// Each step pans from the last pointer position, so the scene stays under the pointer.
		getCamera().pan(dragPoint, e.getPoint());
		dragPoint = e.getPoint();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		dragPoint = null;
	}
}
