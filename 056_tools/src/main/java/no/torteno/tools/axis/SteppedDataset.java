/*
 * Shows a float array as one XY series on an even grid, where item i sits at x = start + i * step.
 * With start 10 and step 0.5, item 4 sits at 12. The array is used as given.
 */
package no.torteno.tools.axis;

public class SteppedDataset extends BaseXYDataset {

  private final String seriesKey;
  private final float[] values;
  private final float start;
  private final float step;

  public SteppedDataset(String seriesKey, float[] values, float start, float step) {
    this.seriesKey = seriesKey;
    this.values = values;
    this.start = start;
    this.step = step;
  }

  @Override
  public int getSeriesCount() {
    return 1;
  }

  @Override
  public Comparable<?> getSeriesKey(int series) {
    return this.seriesKey;
  }

  @Override
  public int getItemCount(int series) {
    return this.values.length;
  }

  @Override
  public double getXValue(int series, int item) {
    return this.start + item * this.step;
  }

  @Override
  public double getYValue(int series, int item) {
    return this.values[item];
  }
}
