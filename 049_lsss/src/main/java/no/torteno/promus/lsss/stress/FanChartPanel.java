/*
 * Swing wrapper for FanChartView: it shows the view's chart in a ChartPanel, and refreshChart
 * swaps in whatever chart the view currently holds, since the view builds a new chart object on
 * each update.
 */
package no.torteno.promus.lsss.stress;

import javax.swing.JComponent;

import no.torteno.lsss.gui.ModulePanel;
import no.torteno.tools.axis.ChartUtil;

import org.jfree.chart.ChartPanel;

final class FanChartPanel extends ModulePanel {

  private final FanChartView chartView;
  private final ChartPanel chartPanel;

  FanChartPanel(FanChartView supplier) {
    super(supplier);
    this.chartView = supplier;
    this.chartPanel = ChartUtil.createPanel(supplier.getChart());
  }

  void refreshChart() {
    chartPanel.setChart(chartView.getChart());
  }

  @Override
  public JComponent getComponent() {
    return chartPanel;
  }
}
