package no.torteno.trend;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Listens to mouse events by the school view, switches to the vertical tab and tracks the pointer. */
class VerticalTabListener extends MouseAdapter {
	final TrendView view;
	final TrendTabs tabs;

	VerticalTabListener(final TrendTabs tabs, final TrendView view) {
		this.tabs = tabs;
		this.view = view;
	}

	@Override
	public void mouseEntered(final MouseEvent event) {
		tabs.tabs.setSelectedComponent(view.verticalChart.getComponent());
		// Shows the markers right away on entry, before any motion event arrives.
		mouseMoved(event);
	}

	@Override
	public void mouseExited(final MouseEvent event) {
		// Leaving the view clears the markers, so no stale pointer position stays shown.
		view.verticalChart.clearMarkers();
	}

	@Override
	public void mouseMoved(final MouseEvent event) {
		view.verticalChart.onPointer(event.getPoint());
	}

	@Override
	public void mouseDragged(final MouseEvent event) {
		// Dragging tracks the pointer the same way moving does.
		mouseMoved(event);
	}
}
