/*
 * Base for input tools on the polar canvas. It keeps the ViewContext and exposes its settings,
 * schools and canvas. setActive does nothing by default, and setCursor2 changes the cursor of the
 * canvas component.
 */
package no.torteno.echo.view;

import java.awt.Cursor;

import no.torteno.profos.playback.Viewer;
import no.torteno.plot.polar.PolarPlot;
import no.torteno.school.SchoolRegistry2;
import no.torteno.tools.swing.InputAdapter;

public abstract class ViewTool extends InputAdapter {
	private final ViewContext context;

	ViewTool(ViewContext context) {
		this.context = context;
	}

	ViewContext getContext() {
		return context;
	}

	SchoolRegistry2 getSchools() {
		return context.getSchools();
	}

	Viewer getSettings() {
		return context.getSettings();
	}

	PolarPlot getCanvas() {
		return context.getCanvas();
	}

	public void setActive(boolean ready) {
	}

	void setCursor2(Cursor cursor) {
		getCanvas().getComponent().setCursor(cursor);
	}
}
