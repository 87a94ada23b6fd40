/*
 * Switches the chart tabs to the omni chart's panel when the pointer enters the omni view; all
 * other mouse events fall to MouseAdapter's empty defaults.
 */
package no.torteno.profos.chart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Listens to mouse events by the omni view and switches the tab in response. */
final class OmniMouseHandler extends MouseAdapter {
    final ProfosChartView view;
    final ChartTabs tabs;

    OmniMouseHandler(ChartTabs tabs, ProfosChartView view) {
        this.tabs = tabs;
        this.view = view;
    }

    /**
     * Only entering switches the tab. Leaving the omni view keeps the current tab and markers.
     */
    @Override
    public void mouseEntered(MouseEvent event) {
        tabs.tabs.setSelectedComponent(view.omniChart.getPanel());
    }
}
