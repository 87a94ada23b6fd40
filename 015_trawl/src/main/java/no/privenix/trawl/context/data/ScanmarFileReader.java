/*
 * Turns one Scanmar NMEA log into a TrawlSample. ZDA sentences supply only the UTC date, while SM2
 * sentences carry their own time plus sensor type, number, kind and value. All SM2 values sharing
 * one time text form one point, which is flushed when the time text changes, when a new ZDA
 * arrives or at the end of the file.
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

class ScanmarFileReader {
  private static final DateTimeFormatter timeFormatter = Formats.timeFormatter("HHmmss.SS");

  private final SampleBuilder builder = new SampleBuilder();

  @Nullable
  private final Integer upperSensorNumber;
  @Nullable
  private final Integer lowerSensorNumber;
  @Nullable
  private final Integer openingSensorNumber;
  private final String upperSensorType;
  private final String lowerSensorType;
  private final String openingSensorType;
  @Nullable
  private final Float nominalOpening;

  /**
   * Date from the latest ZDA; combined with timeText only when a point is flushed.
   */
  @Nullable
  private LocalDate date;
  /**
   * Raw time text of the SM2 group being collected; null between groups.
   */
  @Nullable
  private String timeText;

  @Nullable
  private Float upperDepth;
  @Nullable
  private Float lowerDepth;
  @Nullable
  private Float openingValue;

  ScanmarFileReader(TrawlSettings settings) {
    upperSensorNumber = settings.scanmarUpperSensorId.getValue().orElse(null);
    lowerSensorNumber = settings.scanmarLowerSensorId.getValue().orElse(null);
    openingSensorNumber = settings.scanmarOpeningSensorId.getValue().orElse(null);
    upperSensorType = settings.scanmarUpperSensorType.getValue();
    lowerSensorType = settings.scanmarLowerSensorType.getValue();
    openingSensorType = settings.scanmarOpeningSensorType.getValue();
    nominalOpening = settings.scanmarNominalOpening.getValue().orElse(null);
  }

  final TrawlSample parse(Path path, CancelToken progress) {
    try (BufferedReader reader = Files.newBufferedReader(path, Formats.CHARSET)) {
      while (!progress.isCancelled()) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        String[] cols = NmeaFields.split(line);

        if (isZdaLine(cols)) {
          // Flushed before the date changes, so a pending group keeps the date it was recorded
          // under.
          flushSample();
          date = LocalDate.of(Integer.parseInt(cols[4]), Integer.parseInt(cols[3]),
                      Integer.parseInt(cols[2]));
        }
        if (date == null) {
          continue;
        }

        // Field layout used: cols[1] time, cols[3] sensor type, cols[4] sensor number, cols[5]
        // kind, cols[6] value.
        if (isSm2Line(cols)) {
          // A new time stamp starts a new sample
          if (!cols[1].equals(timeText)) {
            flushSample();
            timeText = cols[1];
          }
          if (upperSensorNumber != null
              && isDepthRecord(cols, upperSensorType, upperSensorNumber)) {
            // A later matching record with the same time overwrites this value.
            upperDepth = Float.valueOf(cols[6]);
          }
          if (lowerSensorNumber != null
              && isDepthRecord(cols, lowerSensorType, lowerSensorNumber)) {
            lowerDepth = Float.valueOf(cols[6]);
          }
          if (openingSensorNumber != null
              && isOpeningRecord(cols, openingSensorType, openingSensorNumber)) {
            openingValue = Float.valueOf(cols[6]);
          }
        }
      }
      // Also runs after cancellation; an exception skips it and loses the pending group, while
      // earlier points stay.
      flushSample();
    } catch (Exception e) {
      Log.LOGGER.log(Level.WARNING, "Error reading " + path, e);
    }

    return builder.build();
  }

  private void flushSample() {
    if (date == null || timeText == null) {
      return;
    }
    // Time text uses HHmmss.SS, so 123045.50 becomes 12:30:45.50; a malformed time throws here and
    // ends the file through the catch in parse.
    LocalTime time = LocalTime.from(timeFormatter.parse(timeText));
    Instant timestamp = ZonedDateTime.of(date, time, ZoneOffset.UTC).toInstant();
    builder.addPoint(timestamp, upperDepth, lowerDepth, openingValue, nominalOpening);
    upperDepth = null;
    lowerDepth = null;
    openingValue = null;
    // Cleared so the next SM2 line always starts a new group, even with the same time text.
    timeText = null;
  }

  private static boolean isZdaLine(String[] cols) {
    return (cols.length >= 5 && cols[0].endsWith("ZDA"));
  }

  private static boolean isSm2Line(String[] cols) {
    // Lines with an empty value field are skipped entirely, so they neither flush nor start a
    // group.
    return (cols.length >= 7 && cols[0].endsWith("SM2") && !cols[6].isEmpty());
  }

  private static boolean isDepthRecord(String[] cols, String sensorType, int number) {
    // Depth records have kind D or an empty kind; the sensor number is parsed only after kind and
    // type match.
    return ((cols[5].isEmpty() || cols[5].equals("D")) && cols[3].equals(sensorType)
        && Integer.valueOf(cols[4]) == number);
  }

  private static boolean isOpeningRecord(String[] cols, String sensorType, int number) {
    return (cols[5].equals("O") && cols[3].equals(sensorType) && Integer.valueOf(cols[4]) == number);
  }
}
