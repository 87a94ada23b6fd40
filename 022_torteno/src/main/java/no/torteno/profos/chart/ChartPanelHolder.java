package no.torteno.profos.chart;

import javax.swing.JComponent;

import no.torteno.tools.chart.Charts;
import no.torteno.tools.swing.ComponentProvider;

import org.jfree.chart.ChartPanel;

final class ChartPanelHolder implements ComponentProvider {

    private final ChartPanel chartPanel;

    ChartPanelHolder(ProfileChart profile) {
        // The chart is created once per holder, and the holder only when the panel is first
        // requested.
        this.chartPanel = Charts.createPanel(Charts.createChart(null, profile.plot, false));
    }

    @Override
    public JComponent getComponent() {
        return chartPanel;
    }

}
