/*
 * Static helpers that create and style JFreeChart panels, plots, axes, renderers, tooltips and
 * charts. It also converts a selection rectangle in panel pixels to data coordinates. ChartBuilder
 * uses createAxis, createChart and createPanel, and the private constructor keeps the class from
 * being instantiated.
 */
package no.torteno.tools.axis;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.text.NumberFormat;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.Range;

public class ChartUtil {

  public static final boolean DEBUG = false;

  private ChartUtil() {
  }

  public static ChartPanel createPanel(@Nullable JFreeChart chart) {
    // The false argument builds the panel without an off-screen buffer, so the chart is drawn
    // directly on each repaint.
    return new ChartPanel(chart, false);
  }

  public static XYPlot createXYPlot(String xLabel, String yLabel) {
    return new XYPlot(null, ChartUtil.createAxis(xLabel), ChartUtil.createAxis(yLabel), null);
  }

  /** A renderer drawing each series as a line of the given width, no shapes. */
  public static StandardXYItemRenderer createLineRenderer(float width) {
    StandardXYItemRenderer renderer = new StandardXYItemRenderer(StandardXYItemRenderer.LINES);
    renderer.setDefaultStroke(new BasicStroke(width));
    renderer.setAutoPopulateSeriesStroke(false);
    return renderer;
  }

  public static NumberAxis createAxis(@Nullable String label) {
    NumberAxis axis = new NumberAxis(label);
    // Without this call the axis range would be widened to include zero. With it, data from 100 to
    // 110 gets an axis spanning roughly that interval.
    axis.setAutoRangeIncludesZero(false);
    return axis;
  }

  public static NumberAxis createAxis(@Nullable String label, NumberFormat numberFormat) {
    NumberAxis axis = createAxis(label);
    axis.setNumberFormatOverride(numberFormat);
    return axis;
  }

  public static StandardXYToolTipGenerator defaultTooltip() {
    // The pattern shows the series key, x and y, for example "s: (1.5, 2)". The English locale
    // keeps a dot as the decimal separator whatever the default locale is.
    final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ENGLISH);
    return new StandardXYToolTipGenerator("{0}: ({1}, {2})", numberFormat, numberFormat);
  }

  public static XYItemRenderer defaultRenderer() {
    return new StandardXYItemRenderer(StandardXYItemRenderer.LINES, defaultTooltip());
  }

  public static XYItemRenderer rendererWithColor(final Color color) {
    XYItemRenderer renderer = defaultRenderer();
    // Only series 0 is coloured, which covers the single-series datasets of this package.
    renderer.setSeriesPaint(0, color);
    return renderer;
  }

  public static JFreeChart createChart(@Nullable String title, Plot plot, boolean legend) {
    final JFreeChart chart = new JFreeChart(title, null, plot, legend);
    chart.setBackgroundPaint(Color.WHITE);
    return chart;
  }

  public static JFreeChart emptyChart() {
    return createChart(null, new XYPlot(), false);
  }

  /**
   * The same min and max apply to both width and height. Outside these bounds ChartPanel draws at
   * the bound and scales the image to fit.
   */
  public static void setDrawSize(final ChartPanel panel, final int min, final int max) {
    panel.setMinimumDrawWidth(min);
    panel.setMinimumDrawHeight(min);
    panel.setMaximumDrawWidth(max);
    panel.setMaximumDrawHeight(max);
  }

  /**
   * Map from panel coordinates to JFreeChart data area coordinates.
   */
  public static Rectangle2D toDataArea(final ChartPanel panel, final Rectangle2D selectionArea) {
    // The mapping from pixels to axis values is linear, with y flipped because screen y grows
    // downward. Example: with a data area from x 50 to 450 and a domain of 0 to 10, a selection
    // starting at x 150 maps to 0 + 10 * (150 - 50) / 400 = 2.5. A 40-pixel width maps to 10 * 40
    // / 400 = 1.
    final Rectangle2D dataArea = panel.getScreenDataArea();
    final Range rx = panel.getChart().getXYPlot().getDomainAxis().getRange();
    final Range ry = panel.getChart().getXYPlot().getRangeAxis().getRange();
    return new Rectangle2D.Double(rx.getLowerBound() + rx.getLength() * (selectionArea.getMinX() - dataArea.getMinX()) / dataArea.getWidth(),
            ry.getLowerBound() + ry.getLength() * (dataArea.getMaxY() - selectionArea.getMaxY()) / dataArea.getHeight(),
            rx.getLength() * selectionArea.getWidth() / dataArea.getWidth(),
            ry.getLength() * selectionArea.getHeight() / dataArea.getHeight());
  }

}
