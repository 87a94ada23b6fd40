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
 * Parser of Marport RAW data file.
 */
final class MarportParser {

  /**
   * Hours, minutes and seconds with two fractional digits, e.g. "123045.67".
   */
  private static final DateTimeFormatter TIME_FORMAT = v.e("HHmmss.SS");

  private final SampleBuilder builder = new SampleBuilder();
  private final String gearName;
  private final @Nullable Integer headropeSensorId;
  private final @Nullable Integer footropeSensorId;
  private final @Nullable Integer openingSensorId;
  private final @Nullable Float nominalOpening;

  /**
   * The sample being collected: the last ZDA time and the values seen since then.
   */
  private @Nullable Instant timestamp;
  private @Nullable Float headropeDepth;
  private @Nullable Float footropeDepth;
  private @Nullable Float openingValue;

  MarportParser(final TrawlSettings settings) {
    this.gearName = settings.marportGearType.l().name();
    this.headropeSensorId = settings.marportUpperSensorId.l().orElse(null);
    this.footropeSensorId = settings.marportLowerSensorId.l().orElse(null);
    this.openingSensorId = settings.marportOpeningSensorId.l().orElse(null);
    this.nominalOpening = settings.marportNominalOpening.l().orElse(null);
  }

  /**
   * Reads until end of file or cancellation. Any exception, including a malformed number, is
   * logged and ends the file. Samples flushed before the error are still returned, but the pending
   * one is lost.
   */
  final TrawlRecord parse(final Path path, final no.torteno.tools.c.c monitor) {
    try (BufferedReader reader = Files.newBufferedReader(path, v.n)) {
      while (!monitor.c()) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        List<String> parts = no.torteno.korona.data.util.e.b(line);

        // A ZDA line closes the previous sample and starts a new one. Its fields are time at 1,
        // day at 2, month at 3 and year at 4.
        if (isZdaRecord(parts)) {
          flush();
          final var date = LocalDate.of(Integer.parseInt(parts.get(4)),
              Integer.parseInt(parts.get(3)),
              Integer.parseInt(parts.get(2)));
          final var time = LocalTime.from(
              TIME_FORMAT.parse(parts.get(1)));
          // The time is taken as UTC.
          timestamp = ZonedDateTime.of(date,
              time,
              ZoneOffset.UTC).toInstant();
        }
        // MSD lines before the first ZDA are dropped because they have no time.
        if (timestamp != null && isMsdRecord(parts)) {
          // Field 1 must equal the name of the TrawlGear constant, e.g. "T" for the default.
          if (!gearName.equals(parts.get(1))) {
            continue;
          }

          // Field 2 is the position, 3 the sensor ID, 4 the kind and 6 the value. A later line for
          // the same sensor before the next ZDA overwrites the earlier value.
          if (headropeSensorId != null && isDepthRecord(parts, "HR", headropeSensorId)) {
            headropeDepth = Float.valueOf(parts.get(6));
          }
          if (footropeSensorId != null && isDepthRecord(parts, "FR", footropeSensorId)) {
            footropeDepth = Float.valueOf(parts.get(6));
          }
          if (openingSensorId != null && isOpeningRecord(parts, "HR", openingSensorId)) {
            openingValue = Float.valueOf(parts.get(6));
          }
        }
      }
      // Emits the last sample of the file.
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
    // No sample is emitted before the first ZDA.
    if (timestamp == null) {
      return;
    }
    builder.addSample(timestamp, headropeDepth, footropeDepth, openingValue, nominalOpening);
    // Clearing the values makes a sensor that is silent for one interval give null rather than its
    // old reading. The timestamp is kept.
    headropeDepth = null;
    footropeDepth = null;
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
   * @return True if the line is a MSD record.
   */
  private static boolean isMsdRecord(final List<String> parts) {
    return parts.size() >= 7
        && parts.getFirst().endsWith("MSD");
  }

  /**
   * Checks if a line if a depth sensor record.
   *
   * @param parts Components of the line.
   * @param upperOrLower Position of sensor: Head rope or foot rope.
   * @param sensorId ID assigned to sensor.
   * @return True if parts is a depth sensor record.
   */
  private static boolean isDepthRecord(final List<String> parts, final String upperOrLower,
      final int sensorId) {
    // Short-circuit order means the ID is parsed only for DPT lines at the matching position. A
    // non-numeric ID then throws, which ends the file.
    return parts.get(4).equals("DPT")
        && parts.get(2).equals(upperOrLower)
        && Integer.parseInt(parts.get(3)) == sensorId;
  }

  /**
   * Checks if a line is an opening sensor record.
   *
   * @param parts Components of the line.
   * @param upperOrLower Position of sensor: Head rope or foot rope.
   * @param sensorId ID assigned to sensor.
   * @return True if parts is an opening sensor record.
   */
  private static boolean isOpeningRecord(
      final List<String> parts, final String upperOrLower, final int sensorId) {
    return parts.get(4).equals("OPN")
        && parts.get(2).equals(upperOrLower)
        && Integer.parseInt(parts.get(3)) == sensorId;
  }
}
