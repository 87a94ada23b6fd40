package no.privenix.trawl.data.load;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.logging.Level;

import no.torteno.tools.v;
import no.privenix.trawl.settings.TrawlSettings;

import org.jetbrains.annotations.Nullable;

/**
 * Parser of Scanmar RAW data file.
 */
final class ScanmarParser {

  private static final DateTimeFormatter TIME_FORMAT = v.e("HHmmss.SS");

  private final SampleBuilder builder = new SampleBuilder();
  private final @Nullable Integer upperSensorId;
  private final @Nullable Integer lowerSensorId;
  private final @Nullable Integer openingSensorId;
  private final String upperSensorType;
  private final String lowerSensorType;
  private final String openingSensorType;
  private final @Nullable Float nominalOpening;

  /**
   * The date comes from ZDA lines and the time from each SM2 line. A sample is keyed by the
   * current date plus the SM2 time text.
   */
  private @Nullable LocalDate date;
  private @Nullable String timeText;
  private @Nullable Float upperDepth;
  private @Nullable Float lowerDepth;
  private @Nullable Float openingValue;

  ScanmarParser(final TrawlSettings settings) {
    this.upperSensorId = settings.scanmarUpperSensorId.l().orElse(null);
    this.lowerSensorId = settings.scanmarLowerSensorId.l().orElse(null);
    this.openingSensorId = settings.scanmarOpeningSensorId.l().orElse(null);
    this.upperSensorType = settings.scanmarUpperSensorType.l();
    this.lowerSensorType = settings.scanmarLowerSensorType.l();
    this.openingSensorType = settings.scanmarOpeningSensorType.l();
    this.nominalOpening = settings.scanmarNominalOpening.l().orElse(null);
  }

  final TrawlRecord parse(final Path path, final no.torteno.tools.c.c monitor) {
    try (BufferedReader reader = Files.newBufferedReader(path, v.n)) {
      while (!monitor.c()) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        List<String> parts = no.torteno.korona.data.util.e.b(line);

        // Flushes the pending sample under the old date, then sets only the date. The time still
        // comes from SM2 lines.
        if (isZdaRecord(parts)) {
          flush();
          date = LocalDate.of(
              Integer.parseInt(parts.get(4)),
              Integer.parseInt(parts.get(3)),
              Integer.parseInt(parts.get(2)));
        }

        // SM2 lines before the first ZDA are ignored.
        if (date != null && isSm2Record(parts)) {
          // A change in the time field closes the previous sample. Lines with the same time text,
          // e.g. three lines at "123045.67", merge into one sample.
          if (!parts.get(1).equals(timeText)) {
            flush();
            timeText = parts.get(1);
          }

          // Field 3 is the sensor type, 4 the ID, 5 the kind and 6 the value.
          if (upperSensorId != null && isDepthRecord(parts, upperSensorType, upperSensorId)) {
            upperDepth = Float.valueOf(parts.get(6));
          }
          if (lowerSensorId != null && isDepthRecord(parts, lowerSensorType, lowerSensorId)) {
            lowerDepth = Float.valueOf(parts.get(6));
          }
          if (openingSensorId != null && isOpeningRecord(parts, openingSensorType, openingSensorId)) {
            openingValue = Float.valueOf(parts.get(6));
          }
        }
      }
      flush();
    } catch (Exception ex) {
      no.torteno.tools.j.d.b.log(Level.WARNING, "Error reading " + path, ex);
    }
    return builder.build();
  }

  /**
   * Start new sample for next time.
   */
  private void flush() {
    // Nothing is emitted until both a date and a time text have been seen.
    if (date == null || timeText == null) {
      return;
    }

    // The time is parsed only here, so a malformed time text throws from flush and ends the file.
    var time = LocalTime.from(
        TIME_FORMAT.parse(timeText));
    Instant timestamp = ZonedDateTime.of(date, time, ZoneOffset.UTC).toInstant();

    builder.addSample(timestamp, upperDepth, lowerDepth, openingValue, nominalOpening);
    upperDepth = null;
    lowerDepth = null;
    openingValue = null;
  }

  /**
   * Checks if a parsed line is a ZDA record.
   *
   * @param parts Components of line.
   * @return True if the line is a ZDA record.
   */
  private static boolean isZdaRecord(List<String> parts) {
    return parts.size() >= 5
        && parts.getFirst().endsWith("ZDA");
  }

  /**
   * Checks the the software type field and number of components.
   *
   * @param parts Components of line.
   * @return True if the line is a SM2 record.
   */
  private static boolean isSm2Record(final List<String> parts) {
    // Lines with an empty value field are skipped, so the value parse never gets an empty field.
    return parts.size() >= 7
        && parts.getFirst().endsWith("SM2")
        && !parts.get(6).isEmpty();
  }

  /**
   * Checks if a line if a depth sensor record.
   *
   * @param parts Components of the line.
   * @param type Sensor type.
   * @param sensorId ID assigned to sensor.
   * @return True if parts is a depth sensor record.
   */
  private static boolean isDepthRecord(final List<String> parts, final String type,
      final int sensorId) {
    // An empty kind field is accepted as a depth reading, as is "D".
    return (parts.get(5).isEmpty() || parts.get(5).equals("D"))
        && parts.get(3).equals(type)
        && Integer.parseInt(parts.get(4)) == sensorId;
  }

  /**
   * Checks if a line is an opening sensor record.
   *
   * @param parts Components of the line.
   * @param type Sensor type.
   * @param sensorId ID assigned to sensor.
   * @return True if parts is an opening sensor record.
   */
  private static boolean isOpeningRecord(
      final List<String> parts, final String type, final int sensorId) {
    return parts.get(5).equals("O")
        && parts.get(3).equals(type)
        && Integer.parseInt(parts.get(4)) == sensorId;
  }
}
