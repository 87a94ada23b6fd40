/*
 * Turns one Marport NMEA log into a TrawlSample. ZDA sentences set the current UTC timestamp, and
 * MSD sentences for the configured gear supply headrope depth, footrope depth and opening from the
 * configured sensor numbers. Values seen between two ZDA sentences are collected in fields and
 * flushed as one point, stamped with the earlier ZDA time, when the next ZDA arrives or the file
 * ends.
 */
package no.privenix.trawl.context.data;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Level;

import no.torteno.korona.data.util.NmeaFields;
import no.torteno.tools.Formats;
import no.torteno.tools.logging.Log;
import no.torteno.tools.concurrent.CancelToken;
import no.privenix.trawl.settings.TrawlSettings;

import org.jetbrains.annotations.Nullable;

class MarportFileReader {
  private static final DateTimeFormatter timeFormatter = Formats.timeFormatter("HHmmss.SS");

  private final SampleBuilder builder = new SampleBuilder();

  private final String gearName;
  @Nullable
  private final Integer headropeSensorNumber;
  @Nullable
  private final Integer footropeSensorNumber;
  @Nullable
  private final Integer openingSensorNumber;
  @Nullable
  private final Float nominalOpening;

  @Nullable
  private Instant timestamp;
  @Nullable
  private Float headropeDepth;
  @Nullable
  private Float footropeDepth;
  @Nullable
  private Float openingValue;

  MarportFileReader(TrawlSettings settings) {
    // Compared with the MSD gear column, so the enum constant name (T, ST, PT or MT) must match
    // the file text exactly.
    gearName = settings.marportGearType.getValue().name();
    headropeSensorNumber = settings.marportUpperSensorId.getValue().orElse(null);
    footropeSensorNumber = settings.marportLowerSensorId.getValue().orElse(null);
    openingSensorNumber = settings.marportOpeningSensorId.getValue().orElse(null);
    nominalOpening = settings.marportNominalOpening.getValue().orElse(null);
  }

  final TrawlSample parse(Path path, CancelToken progress) {
    // Any exception, including a malformed number or time, ends the file early: points already
    // flushed are kept, but the pending one is lost because the final flush is skipped.
    try (BufferedReader reader = Files.newBufferedReader(path, Formats.CHARSET)) {
      while (!progress.isCancelled()) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        String[] cols = NmeaFields.split(line);

        if (isZdaLine(cols)) {
          flushSample();
          // ZDA fields are read as time in cols[1], day in cols[2], month in cols[3] and year in
          // cols[4], all taken as UTC.
          timestamp = ZonedDateTime.of(
                  LocalDate.of(Integer.parseInt(cols[4]), Integer.parseInt(cols[3]),
                      Integer.parseInt(cols[2])),
                  LocalTime.from(timeFormatter.parse(cols[1])),
              ZoneOffset.UTC)
              .toInstant();
        }
        // Lines before the first ZDA are ignored, since their values could not be stamped.
        if (timestamp == null) {
          continue;
        }

        if (isMsdLine(cols) && gearName.equals(cols[1])) {
          if (headropeSensorNumber != null && isDepthRecord(cols, "HR", headropeSensorNumber)) {
            // Field layout used: cols[2] position, cols[3] sensor number, cols[4] record kind,
            // cols[6] value; a later matching record in the same interval overwrites the earlier
            // one.
            headropeDepth = Float.valueOf(cols[6]);
          }
          if (footropeSensorNumber != null && isDepthRecord(cols, "FR", footropeSensorNumber)) {
            footropeDepth = Float.valueOf(cols[6]);
          }
          if (openingSensorNumber != null && isOpeningRecord(cols, "HR", openingSensorNumber)) {
            openingValue = Float.valueOf(cols[6]);
          }
        }
      }
      // Runs after cancellation too, so the last interval is still added.
      flushSample();
    } catch (Exception e) {
      Log.LOGGER.log(Level.WARNING, "Error reading " + path, e);
    }

    return builder.build();
  }

  private void flushSample() {
    if (timestamp == null) {
      return;
    }
    // SampleBuilder drops the point when too few values are present, as after a ZDA with no
    // matching MSD lines; the values are then cleared so none carry into the next interval.
    builder.addPoint(timestamp, headropeDepth, footropeDepth, openingValue, nominalOpening);
    headropeDepth = null;
    footropeDepth = null;
    openingValue = null;
  }

  private static boolean isZdaLine(String[] cols) {
    return (cols.length >= 5 && cols[0].endsWith("ZDA"));
  }

  private static boolean isMsdLine(String[] cols) {
    return (cols.length >= 7 && cols[0].endsWith("MSD"));
  }

  private static boolean isDepthRecord(String[] cols, String position, int number) {
    return (cols[4].equals("DPT") && cols[2].equals(position) && Integer.valueOf(cols[3]) == number);
  }

  private static boolean isOpeningRecord(String[] cols, String position, int number) {
    return (cols[4].equals("OPN") && cols[2].equals(position) && Integer.valueOf(cols[3]) == number);
  }
}
