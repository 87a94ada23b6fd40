/*
 * Exposes a Histogram2D as a single-series XYZ dataset with one item per cell, whose z value is
 * the cell count. Items are numbered row by row, item = x * cols + y, so with 3 columns item 7 is
 * cell [2][1].
 */
package no.torteno.tools.axis;

import no.torteno.tools.math.Histogram2D;

public class GridDataset extends XYZChartDataset {

  private final String name;
  private final Histogram2D grid;
  private final int rows;
  private final int cols;
  private final AxisScaleTriple style;

  public GridDataset(String name, Histogram2D grid, AxisScaleTriple style) {
    this.name = name;
    this.grid = grid;
    this.rows = grid.getCounts().length;
    // Columns come from the first row only. An empty grid gives zero items, so the accessors that
    // divide by cols are not reached through getItemCount.
    this.cols = rows == 0 ? 0 : grid.getCounts()[0].length;
    this.style = style;
  }

  @Override
  public int getSeriesCount() {
    return 1;
  }

  public String getSeriesName(int series) {
    return this.name;
  }

  @Override
  public int getItemCount(int series) {
    return this.rows * this.cols;
  }

  @Override
  public double getXValue(int series, int item) {
    int x = item / this.cols;
    // Gives the cell's lower x edge, not its centre: xMin plus a whole number of bin widths.
    return this.grid.getXMin() + x * this.grid.getXBinWidth();
  }

  @Override
  public double getYValue(int series, int item) {
    int y = item % this.cols;
    return this.grid.getYMin() + y * this.grid.getYBinWidth();
  }

  @Override
  public double getZValue(int series, int item) {
    int x = item / this.cols;
    int y = item % this.cols;
    return this.grid.getCounts()[x][y];
  }

  @Override
  public AxisScaleTriple getZStyle(int series) {
    return this.style;
  }

  @Override
  public Comparable getSeriesKey(int series) {
    return getSeriesName(series);
  }
}
