/*
 * Presents a LinearHistogram as one series of bars. Bin i spans start + width * i to start + width
 * * (i + 1) and rises from 0 to its count. Example: with start 0 and width 0.5, item 3 spans 1.5
 * to 2.0.
 */
package no.torteno.tools.axis;

import no.torteno.tools.math.LinearHistogram;

public class HistogramDataset extends IntervalChartDataset {

  private final String name;
  private final float start;
  private final float width;
  private final int[] counts;

  public HistogramDataset(String name, LinearHistogram histogram) {
    this.name = name;
    this.start = histogram.getMin();
    this.width = histogram.getBinWidth();
    // The counts array is stored as returned, and its length is the item count.
    this.counts = histogram.getCounts();
  }

  @Override
  public int getSeriesCount() {
    return 1;
  }

  @Override
  public Comparable<String> getSeriesKey(int series) {
    return this.name;
  }

  @Override
  public int getItemCount(int series) {
    return this.counts.length;
  }

  @Override
  public double getXValue(int series, int item) {
    // The plain x and y are the bin's left edge and its count.
    return getStartXValue(series, item);
  }

  @Override
  public double getYValue(int series, int item) {
    return getEndYValue(series, item);
  }

  @Override
  public double getStartXValue(int series, int item) {
    return this.start + this.width * item;
  }

  @Override
  public double getEndXValue(int series, int item) {
    return this.start + this.width * (item + 1);
  }

  @Override
  public double getStartYValue(int series, int item) {
    return 0;
  }

  @Override
  public double getEndYValue(int series, int item) {
    return this.counts[item];
  }
}
