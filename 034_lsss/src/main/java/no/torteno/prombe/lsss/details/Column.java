package no.torteno.prombe.lsss.details;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.echogram.acoustics.conversion.Decibels;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.parameter.ShapeMetrics;
import no.torteno.tools.Formats;
import no.torteno.tools.form.Units;
import no.torteno.tools.values.NumberDescriptor;
import no.torteno.tools.values.TimeDescriptor;
import no.torteno.tools.values.ValueDescriptor;

import org.jetbrains.annotations.Nullable;

/**
 * Columns the school table can show. Declaration order is display order, since column selection
 * filters values() in this order.
 */
public enum Column {
  /**
   * Sorted by the epoch value of the school's first ping.
   */
  TIME(null, TimeDescriptor.create("Time", Units.TIMESTAMP,
      s -> ((Ping) s.getPeriod().first).getEpochValue(),
      Formats.timeFormatter("yyyy-MM-dd HH:mm:ss"))),
  VOLUME(null, new NumberDescriptor<>("Volume", Units.VOLUME,
      s -> s.getSettings().statistics.volume,
      Formats.decimalFormat("0"))),
  SURFACE(null, new NumberDescriptor<>("Surface", Units.AREA,
      s -> s.getSettings().statistics.surface,
      Formats.decimalFormat("0"))),
  COMPACTNESS(null, new NumberDescriptor<>("Compactness", Units.DIMENSIONLESS,
      ShapeMetrics::getCompactness,
      Formats.decimalFormat("0.00"))),
  /**
   * Mean sV is stored linear. This column shows it in dB via fromLinear.
   */
  AVG_SV("Avg. Sv", new NumberDescriptor<>("Average Sv", Units.DECIBEL,
      s -> Decibels.fromLinear(s.getSettings().statistics.meanSv),
      Formats.decimalFormat("0.0"))),
  HEIGHT(null, new NumberDescriptor<>("Height", Units.LENGTH,
      s -> s.getSettings().statistics.volume,
      Formats.decimalFormat("0.0"))),
  ELONGATION_MIN("E min", new NumberDescriptor<>("Elongation min", Units.DIMENSIONLESS,
      ShapeMetrics::getMinAspectRatio,
      Formats.decimalFormat("0.00"))),
  ELONGATION_MAX("E max", new NumberDescriptor<>("Elongation max", Units.DIMENSIONLESS,
      ShapeMetrics::getMaxAspectRatio,
      Formats.decimalFormat("0.00"))),
  ASPECT_RATIO("Aspect", new NumberDescriptor<>("Aspect ratio", Units.DIMENSIONLESS,
      ShapeMetrics::getAspectRatio,
      Formats.decimalFormat("0.00"))),
  /**
   * "0.00E0" shows two decimals in the mantissa, e.g. 0.000123 becomes 1.23E-4.
   */
  SL("sL", new NumberDescriptor<>("sL = sV × vol", Units.BACKSCATTERING,
      ShapeMetrics::getSl,
      Formats.decimalFormat("0.00E0")));

  final String shortName;
  public final ValueDescriptor<School> descriptor;

  Column(@Nullable final String shortName, final ValueDescriptor<School> descriptor) {
    // Without a short name, the header uses the descriptor's full name.
    this.shortName = shortName != null ? shortName : descriptor.name;
    this.descriptor = descriptor;
  }
}
