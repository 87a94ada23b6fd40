/*
 * Wraps the chart's shared XYPlot in an untitled chart panel, built once when TrendChart's lazy
 * component first asks for it.
 */
package no.torteno.trend;

import javax.swing.JComponent;

import no.torteno.tools.chart.Charts;
import no.torteno.tools.swing.ComponentProvider;

import org.jfree.chart.ChartPanel;

/** A UI view of a TrendChart. */
class TrendChartPanel implements ComponentProvider {
	private final ChartPanel chartPanel;

	TrendChartPanel(final TrendChart chart) {
		chartPanel = Charts.createPanel(Charts.createChart(null, chart.plot, false));
	}

	@Override
	public JComponent getComponent() {
		return chartPanel;
	}
}
