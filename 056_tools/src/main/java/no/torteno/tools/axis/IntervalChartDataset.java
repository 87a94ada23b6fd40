/*
 * Base class for interval datasets whose subclasses give primitive doubles for x, y and the start
 * and end of each interval on both axes. The final Number getters of JFreeChart's interface box
 * these values, so a subclass cannot make them disagree with the doubles. HistogramDataset fills
 * in all six.
 */
package no.torteno.tools.axis;

import org.jfree.data.xy.AbstractIntervalXYDataset;

public abstract class IntervalChartDataset extends AbstractIntervalXYDataset {
  protected IntervalChartDataset() {
  }

  @Override
  public final Number getX(int series, int item) {
    return getXValue(series, item);
  }

  public abstract double getXValue(int series, int item);

  @Override
  public final Number getY(int series, int item) {
    return getYValue(series, item);
  }

  public abstract double getYValue(int series, int item);

  @Override
  public final Number getStartX(int series, int item) {
    return getStartXValue(series, item);
  }

  public abstract double getStartXValue(int series, int item);

  @Override
  public final Number getEndX(int series, int item) {
    return getEndXValue(series, item);
  }

  public abstract double getEndXValue(int series, int item);

  @Override
  public final Number getStartY(int series, int item) {
    return getStartYValue(series, item);
  }

  public abstract double getStartYValue(int series, int item);

  @Override
  public final Number getEndY(int series, int item) {
    return getEndYValue(series, item);
  }

  public abstract double getEndYValue(int series, int item);
}
