/*
 * Panning tool: activating it shows the move cursor and enables a selector on the canvas, while
 * deactivating only disables the selector and leaves the cursor as it was.
 */
package no.torteno.echo.view;

import java.awt.Cursor;

import no.torteno.profos.display.polar.Selector;

public class CursorTool extends ViewTool {
	private final Selector selector;

	public CursorTool(ViewContext context) {
		super(context);

		selector = new Selector(getCanvas());
	}

	@Override
	public void setActive(boolean ready) {
		if (ready) {
			setCursor2(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}

		selector.setActive(ready);
	}
}
