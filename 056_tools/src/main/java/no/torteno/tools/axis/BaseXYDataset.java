/*
 * Base class for XY datasets whose subclasses supply primitive doubles. The final getX and getY
 * box those values for JFreeChart. getStyle returns null unless a subclass overrides it, as
 * SeriesDataset does.
 */
package no.torteno.tools.axis;

import org.jetbrains.annotations.Nullable;
import org.jfree.data.xy.AbstractXYDataset;

public abstract class BaseXYDataset extends AbstractXYDataset {
  protected BaseXYDataset() {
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

  public @Nullable AxisScalePair getStyle(int series) {
    return null;
  }
}
