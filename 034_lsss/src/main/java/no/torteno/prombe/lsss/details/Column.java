/*
 * Lists the columns the school table can show. Each constant pairs an optional short header with a
 * descriptor that turns a School into a double and into text. RowsModel feeds the double to the
 * sorter, CellRenderer draws the text, and ColumnHeader shows the descriptor's description as a
 * tooltip.
 */
package no.torteno.prombe.lsss.details;

import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.parameter.ShapeMetrics;
import no.torteno.tools.Formats;
import no.torteno.tools.param.Unit;
import no.torteno.tools.values.NumberDescriptor;
import no.torteno.tools.values.TimeDescriptor;
import no.torteno.tools.values.ValueDescriptor;

import org.jetbrains.annotations.Nullable;

public enum Column {
  /**
   * Time is the epoch milliseconds of the school's first ping, so sorting by it is chronological,
   * while the text uses the given date-time pattern.
   */
  TIME(null, TimeDescriptor.create("Time", Unit.NONE,
      s -> s.getPeriod().lower.getInstant().toEpochMilli(),
      Formats.timeFormatter("yyyy-MM-dd HH:mm:ss"))),
  VOLUME(null, new NumberDescriptor<>("Volume", Unit.CUBIC_METRES,
      s -> s.getParameterResult().values.volume,
      Formats.decimalFormat("0"))),
  SURFACE(null, new NumberDescriptor<>("Surface", Unit.SQUARE_METRES,
      s -> s.getParameterResult().values.surface,
      Formats.decimalFormat("0"))),
  COMPACTNESS(null, new NumberDescriptor<>("Compactness", Unit.NONE,
      ShapeMetrics::getOrientation,
      Formats.decimalFormat("0.00"))),
  /**
   * The stored average Sv goes through ChannelData.toDecibels before it is shown or sorted.
   */
  AVG_SV("Avg. Sv", new NumberDescriptor<>("Average Sv", Unit.DECIBELS,
      s -> ChannelData.toDecibels(s.getParameterResult().values.svVolAvg),
      Formats.decimalFormat("0.0"))),
  /**
   * Height is the width of the school's depth range.
   */
  HEIGHT(null, new NumberDescriptor<>("Height", Unit.METRES,
      s -> s.getParameterResult().values.depthRange.width(),
      Formats.decimalFormat("0.0"))),
  ELONGATION_MIN("E min", new NumberDescriptor<>("Elongation min", Unit.NONE,
      ShapeMetrics::getMinAspectRatio,
      Formats.decimalFormat("0.00"))),
  ELONGATION_MAX("E max", new NumberDescriptor<>("Elongation max", Unit.NONE,
      ShapeMetrics::getMaxAspectRatio,
      Formats.decimalFormat("0.00"))),
  ASPECT_RATIO("Aspect", new NumberDescriptor<>("Aspect ratio", Unit.NONE,
      ShapeMetrics::getCompactness,
      Formats.decimalFormat("0.00"))),
  SL("sL", new NumberDescriptor<>("sL = sV × vol", Unit.SQUARE_METRES,
      ShapeMetrics::getArea,
      Formats.decimalFormat("0.00E0")));

  final String shortName;
  public final ValueDescriptor<School> descriptor;

  /**
   * Constants that pass null take descriptor.name as their header, so TIME is headed "Time" while
   * AVG_SV keeps "Avg. Sv".
   */
  Column(@Nullable final String shortName, final ValueDescriptor<School> descriptor) {
    this.shortName = shortName != null ? shortName : descriptor.name;
    this.descriptor = descriptor;
  }
}
