/*
 * Adds z values to BaseXYDataset. Subclasses give z as a double, the final getZ boxes it, and
 * getZStyle returns null unless overridden, as GridDataset does.
 */
package no.torteno.tools.axis;

import org.jetbrains.annotations.Nullable;
import org.jfree.data.xy.XYZDataset;

public abstract class XYZChartDataset extends BaseXYDataset implements XYZDataset {
  protected XYZChartDataset() {
  }


  @Override
  public final Number getZ(int series, int item) {
    return getZValue(series, item);
  }

  public abstract double getZValue(int series, int item);

  public @Nullable AxisScaleTriple getZStyle(int series) {
    return null;
  }
}
