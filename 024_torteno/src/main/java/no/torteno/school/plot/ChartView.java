/*
 * Wraps a SchoolTrendChart's XYPlot in a JFreeChart ChartPanel and offers that panel as the view
 * component.
 */
package no.torteno.school.plot;

import javax.swing.JComponent;

import no.torteno.tools.plot.PlotUtils;
import no.torteno.tools.swing.ViewHolder.View;

import org.jfree.chart.ChartPanel;

final class ChartView implements View {

	private final ChartPanel chartPanel;

	ChartView(SchoolTrendChart trendPlot) {
		this.chartPanel = PlotUtils.newChartPanel(PlotUtils.newChart(null, trendPlot.plot, false));
	}

	@Override
	public JComponent getComponent() {
		return chartPanel;
	}
}
