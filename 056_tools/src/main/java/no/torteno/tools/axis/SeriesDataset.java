/*
 * Wraps a list of SeriesPoint as a single-series XY dataset. The series index is ignored and each
 * item reads points.get(item), so NaN break points reach the renderer unchanged.
 */
package no.torteno.tools.axis;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SeriesDataset extends BaseXYDataset {

  private final String name;
  private final List<SeriesPoint> points;
  private final @Nullable AxisScalePair style;

  public SeriesDataset(String name, List<SeriesPoint> points, @Nullable AxisScalePair style) {
    this.name = name;
    this.points = points;
    this.style = style;
  }

  public SeriesDataset(SeriesSpec spec) {
    // Takes the spec's current points list itself, so points added to the spec later show up here.
    // A list swapped in later by SeriesSpec.smooth does not.
    this(spec.getName(), spec.getPoints(), spec.getMarker());
  }

  @Override
  public double getXValue(int series, int item) {
    return this.points.get(item).x;
  }

  @Override
  public double getYValue(int series, int item) {
    return this.points.get(item).y;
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
    return this.points.size();
  }

  @Override
  public @Nullable AxisScalePair getStyle(int series) {
    return this.style;
  }

  @Override
  public Comparable getSeriesKey(int series) {
    return getSeriesName(series);
  }
}
