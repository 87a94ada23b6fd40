/*
 * Collects a chart's title, axis labels, series specs, legend flag and optional fixed axis ranges.
 * It turns them into a JFreeChart with one dataset and one renderer per SeriesSpec. The setters
 * return the builder so calls can be chained. build creates the axes, applies the ranges and then
 * fills the plot through configurePlot. updatePanel reuses configurePlot on a panel's existing
 * chart.
 */
package no.torteno.tools.axis;

import java.util.List;

import javax.swing.JComponent;

import no.torteno.tools.AdaptiveNumberFormat;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.DefaultDrawingSupplier;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;

public class ChartBuilder {

  private final @Nullable String title;
  private @Nullable String xLabel;
  private @Nullable String yLabel;
  /**
   * Kept by reference, so the list's contents at the time of build or updatePanel are what the
   * chart shows; each list index becomes the plot's dataset and renderer index.
   */
  private final List<SeriesSpec> specs;
  private boolean legendVisible;
  private @Nullable Range xRange;
  private @Nullable Range yRange;

  public ChartBuilder(@Nullable String title, @Nullable String xLabel, @Nullable String yLabel, List<SeriesSpec> specs) {
    this.title = title;
    this.xLabel = xLabel;
    this.yLabel = yLabel;
    this.specs = specs;
  }

  /** A chart of the series without title or axis labels. */
  public ChartBuilder(List<SeriesSpec> specs) {
    this(null, null, null, specs);
  }

  public ChartBuilder domainLabel(@Nullable String label) {
    this.xLabel = label;
    return this;
  }

  public ChartBuilder rangeLabel(@Nullable String label) {
    this.yLabel = label;
    return this;
  }

  public ChartBuilder withLegend() {
    this.legendVisible = true;
    return this;
  }

  /**
   * JFreeChart's Range rejects a lower bound above the upper bound, so xRange(5, 3) throws here.
   * Equal bounds are accepted but are then ignored by applyRange.
   */
  public ChartBuilder xRange(double min, double max) {
    this.xRange = new Range(min, max);
    return this;
  }

  public ChartBuilder yRange(double min, double max) {
    this.yRange = new Range(min, max);
    return this;
  }

  public JFreeChart build() {
    NumberAxis xAxis = createXAxis();
    NumberAxis yAxis = createYAxis();

    applyRange(xAxis, xRange);
    applyRange(yAxis, yRange);

    XYPlot plot = new XYPlot(null, xAxis, yAxis, null);
    plot.setDrawingSupplier(new DefaultDrawingSupplier());
    configurePlot(plot);
    return ChartUtil.createChart(title, plot, legendVisible);
  }

  /**
   * Only a range of positive length is set. setRange also turns auto-range off, so the axis keeps
   * these bounds instead of fitting the data.
   */
  private static void applyRange(NumberAxis axis, @Nullable Range range) {
    if (range != null && range.getLength() > 0) {
      axis.setRange(range);
    }
  }

  /**
   * Remembers each axis's auto-range flag and turns it off while datasets are replaced, so the
   * axes are not refitted after every single change. Restoring the flags afterwards leaves a fixed
   * range from applyRange fixed.
   */
  private void configurePlot(XYPlot plot) {
    boolean xAutoRange = plot.getDomainAxis().isAutoRange();
    boolean yAutoRange = plot.getRangeAxis().isAutoRange();
    plot.getDomainAxis().setAutoRange(false);
    plot.getRangeAxis().setAutoRange(false);
    for (int i = 0; i < specs.size(); i++) {
      SeriesSpec spec = specs.get(i);
      plot.setDataset(i, new SeriesDataset(spec));
      XYItemRenderer renderer = spec.getRendererSupplier().get();
      renderer.setSeriesPaint(0, spec.getColor());
      renderer.setSeriesStroke(0, spec.getStroke());
      plot.setRenderer(i, renderer);
    }
    // Clears datasets above the spec count, so a plot reused through updatePanel with fewer specs
    // than before stops showing the extra ones.
    for (int i = specs.size(); i < plot.getDatasetCount(); i++) {
      plot.setDataset(i, null);
    }

    plot.getDomainAxis().setAutoRange(xAutoRange);
    plot.getRangeAxis().setAutoRange(yAutoRange);
  }

  public JComponent createComponent() {
    return ChartUtil.createPanel(build());
  }

  /**
   * When the panel already has a chart, only its datasets and renderers are replaced; this
   * builder's title, labels, legend and fixed ranges are not applied to it.
   */
  public void updatePanel(ChartPanel panel) {
    JFreeChart chart = panel.getChart();
    if (chart == null) {
      panel.setChart(build());
    } else {
      configurePlot(chart.getXYPlot());
    }
  }

  protected NumberAxis createXAxis() {
    return ChartUtil.createAxis(xLabel, new AdaptiveNumberFormat());
  }

  protected NumberAxis createYAxis() {
    return ChartUtil.createAxis(yLabel, new AdaptiveNumberFormat());
  }
}
