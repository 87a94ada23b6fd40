/*
 * Wraps a profile chart's shared plot in a chart panel, which is built once in the constructor,
 * and hands that panel out as the view's component.
 */
package no.torteno.profos.chart;

import javax.swing.JComponent;

import no.torteno.tools.axis.ChartUtil;
import no.torteno.tools.ui.View;

import org.jfree.chart.ChartPanel;

final class ChartPanelHolder implements View {

    private final ChartPanel chartPanel;

    ChartPanelHolder(ProfileChart profile) {
        this.chartPanel = ChartUtil.createPanel(ChartUtil.createChart(null, profile.plot, false));
    }

    @Override
    public JComponent getComponent() {
        return chartPanel;
    }

}
