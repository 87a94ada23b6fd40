package no.torteno.trend;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Listens to mouse events by the omni view and switches the tab in response. */
class OmniTabListener extends MouseAdapter {
	final TrendView view;
	final TrendTabs tabs;

	OmniTabListener(final TrendTabs tabs, final TrendView view) {
		this.tabs = tabs;
		this.view = view;
	}

	/**
	 * Only entering switches the tab. Leaving the omni view keeps the current tab and markers.
	 */
	@Override
	public void mouseEntered(final MouseEvent event) {
		tabs.tabs.setSelectedComponent(view.omniChart.getComponent());
	}
}
