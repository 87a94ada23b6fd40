/*
 * When the mouse enters the omni view canvas, switches the school plot view's tabs to the omni
 * trend chart.
 */
package no.torteno.school.plot;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class OmniTabListener extends MouseAdapter {

	final SchoolPlotModule module;
	final SchoolPlotView view;

	OmniTabListener(SchoolPlotView view, SchoolPlotModule module) {
		this.module = module;
		this.view = Objects.requireNonNull(view);
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		view.tabs.setSelectedComponent(module.omniPlot.getComponent());
	}
}
