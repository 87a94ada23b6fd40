/*
 * Base class for map input tools. It holds the ViewContext and exposes its dataset, view data and
 * canvas. setActive does nothing by default, and subclasses override it to react to being switched
 * on or off. setCursor2 sets the cursor on the canvas component.
 */
package no.torteno.map.selection;

import java.awt.Cursor;

import no.torteno.school.SchoolRegistry;
import no.torteno.profos.view.ViewData;
import no.torteno.profos.view.gl.MapCanvas;
import no.torteno.tools.swing.InputAdapter;

public abstract class ViewTool extends InputAdapter {
	private final ViewContext context;

	ViewTool(ViewContext context) {
		this.context = context;
	}

	ViewContext getContext() {
		return context;
	}

	SchoolRegistry getDataset() {
		return context.dataset();
	}

	ViewData getViewData() {
		return context.viewData();
	}

	MapCanvas getCanvas() {
		return context.canvas();
	}

	public void setActive(boolean active) {
	}

	void setCursor2(Cursor cursor) {
		getCanvas().component().setCursor(cursor);
	}
}
