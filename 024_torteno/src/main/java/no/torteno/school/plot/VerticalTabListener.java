/*
 * Moves the vertical trend chart's markers with the mouse over the vertical view canvas. Entering
 * selects the vertical tab and places the markers at once, leaving clears them, and a drag is
 * handled like a move so the markers keep following.
 */
package no.torteno.school.plot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class VerticalTabListener extends MouseAdapter {

	final SchoolPlotModule module;
	final SchoolPlotView view;

	VerticalTabListener(SchoolPlotView view, SchoolPlotModule module) {
		this.module = module;
		this.view = Objects.requireNonNull(view);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		view.tabs.setSelectedComponent(module.verticalPlot.getComponent());
		mouseMoved(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		module.verticalPlot.clearMarkers();
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		module.verticalPlot.onMouseMoved(e.getPoint());
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		mouseMoved(e);
	}
}
