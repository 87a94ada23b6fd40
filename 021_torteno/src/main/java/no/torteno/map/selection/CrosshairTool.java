/*
 * Turns on or off a DragHandler built on the view's canvas together with this tool, and sets the
 * move cursor whenever the tool is activated.
 */
package no.torteno.map.selection;

import java.awt.Cursor;

import no.torteno.profos.view.gl.DragHandler;

public final class CrosshairTool extends ViewTool {
	private final DragHandler dragTool;

	public CrosshairTool(ViewContext context) {
		super(context);
		dragTool = new DragHandler(getCanvas());
	}

	@Override
	public void setActive(boolean active) {
		if (active) {
			setCursor2(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}
		dragTool.setActive(active);
	}
}
