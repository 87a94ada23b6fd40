/*
 * Selects the vertical chart's tab on entry and keeps the chart's markers at the pointer. Entry,
 * motion and drags all call showPoint with the event's point, and exit clears the markers. The
 * handler keeps no state of its own and only forwards to the view's vertical chart.
 */
package no.torteno.profos.chart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Listens to mouse events by the vertical map, switches to the vertical tab and tracks the pointer. */
final class VerticalMapMouseHandler extends MouseAdapter {
    final ProfosChartView view;
    final ChartTabs tabs;

    VerticalMapMouseHandler(ChartTabs tabs, ProfosChartView view) {
        this.tabs = tabs;
        this.view = view;
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        // The tab is switched before the point is shown, so the markers are drawn on the chart
        // just made visible.
        tabs.tabs.setSelectedComponent(view.verticalChart.getPanel());
        // Shows the markers right away on entry, before any motion event arrives.
        mouseMoved(event);
    }

    @Override
    public void mouseExited(MouseEvent event) {
        // Leaving the view clears the markers, so no stale pointer position stays shown.
        view.verticalChart.clearMarkers();
    }

    @Override
    public void mouseMoved(MouseEvent event) {
        view.verticalChart.showPoint(event.getPoint());
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        // Dragging tracks the pointer the same way moving does.
        mouseMoved(event);
    }
}
