/*
 * Parses one Marport text file into a TrawlDataSet. Each ZDA line sets the current UTC timestamp,
 * after first flushing the readings gathered since the previous ZDA line. MSD lines for the
 * configured gear then supply upper, lower and opening readings from field 6 when the record kind,
 * zone and sensor ID match. Each flush passes the readings to a SampleAccumulator, which derives a
 * missing depth or drops the sample. The timestamp and accumulator are never reset, so each file
 * needs a new reader.
 */
package no.privenix.trawl.data;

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

import no.torteno.korona.data.util.LineSplitter;
import no.torteno.tools.Formats;
import no.torteno.tools.logging.Logs;
import no.torteno.tools.tasks.TaskMonitor;
import no.privenix.trawl.config.TrawlConfig;

import org.jspecify.annotations.Nullable;

/**
 * Reader for Marport NMEA files. Refer to {@link MarportLoader} for parsing details.
 */
final class MarportFileReader {

    /**
     * Parses field 1 of a ZDA line; for example, 123045.50 becomes 12:30:45.50.
     */
    private static final DateTimeFormatter TIME_FORMAT = Formats.dateTimeFormatter("HHmmss.SS");

    private final SampleAccumulator accumulator = new SampleAccumulator();

    private final String gearName;
    private final @Nullable Integer upperSensorId;
    private final @Nullable Integer lowerSensorId;
    private final @Nullable Integer openingSensorId;
    /**
     * Copied once from the config, so a reader keeps the settings it was built with even if the
     * config changes during the read.
     */
    private final @Nullable Float nominalOpening;

    // Transient values
    private @Nullable Instant timestamp;
    /**
     * Latest reading for each role since the last flush. A later matching record overwrites an
     * earlier one, and null means no reading yet.
     */
    private @Nullable Float upperDepth;
    private @Nullable Float lowerDepth;
    private @Nullable Float openingDepth;

    MarportFileReader(TrawlConfig config) {
        // The constant name, for example ST, is matched exactly against field 1 of MSD lines.
        this.gearName = config.marportGear.getValue().name();
        this.upperSensorId = config.marportUpperSensorId.getValue().orElse(null);
        this.lowerSensorId = config.marportLowerSensorId.getValue().orElse(null);
        this.openingSensorId = config.marportOpeningSensorId.getValue().orElse(null);
        this.nominalOpening = config.marportNominalOpening.getValue().orElse(null);
    }

    final TrawlDataSet readFile(Path file, TaskMonitor monitor) {
        try (var reader = Files.newBufferedReader(file, Formats.CHARSET)) {
            String line;
            // Cancellation is checked before each line; a cancelled read still flushes and returns
            // the samples gathered so far.
            while (!monitor.isCancelled() && (line = reader.readLine()) != null) {
                var fields = LineSplitter.split(line);

                // The flush comes before the timestamp changes, so pending readings keep the time
                // of the ZDA line that preceded them. Fields 4, 3 and 2 are year, month and day.
                if (isHeaderLine(fields)) {
                    flushSample();

                    // NMEA timestamp
                    timestamp = ZonedDateTime.of(
                            LocalDate.of(Integer.parseInt(fields.get(4)), Integer.parseInt(fields.get(3)), Integer.parseInt(fields.get(2))),
                            LocalTime.from(TIME_FORMAT.parse(fields.get(1))),
                            ZoneOffset.UTC
                    ).toInstant();
                }
                // Depth lines before the first ZDA line are skipped because there is no timestamp
                // to attach them to.
                if (timestamp != null && isDepthLine(fields) && gearName.equals(fields.get(1))) {
                    // Field 2 is the zone, field 3 the sensor ID and field 6 the value. Upper
                    // readings come from HR DPT records, lower readings from FR DPT records, and
                    // opening readings from HR OPN records.
                    if (upperSensorId != null && isDptRecord(fields, "HR", upperSensorId)) {
                        upperDepth = Float.valueOf(fields.get(6));
                    }
                    if (lowerSensorId != null && isDptRecord(fields, "FR", lowerSensorId)) {
                        lowerDepth = Float.valueOf(fields.get(6));
                    }
                    if (openingSensorId != null && isOpnRecord(fields, "HR", openingSensorId)) {
                        openingDepth = Float.valueOf(fields.get(6));
                    }
                }
            }
            // Emits the readings after the last ZDA line, which no later ZDA line would flush.
            flushSample();
        } catch (Exception ex) {
            // Any exception, such as a non-numeric field or an I/O error, ends this file; samples
            // flushed before it are still returned.
            Logs.LOGGER.log(Level.WARNING, "Error reading " + file, ex);
        }

        return accumulator.toDataSet();
    }

    /**
     * Does nothing before the first timestamp. Afterwards the readings reset to null so a sample
     * never reuses an earlier block's value, while the timestamp stays until the next ZDA line.
     */
    private void flushSample() {
        if (timestamp != null) {
            accumulator.addSample(timestamp, upperDepth, lowerDepth, openingDepth, nominalOpening);
            upperDepth = null;
            lowerDepth = null;
            openingDepth = null;
        }
    }

    /**
     * At least 5 fields, so the time and date fields exist; any prefix before ZDA is accepted.
     */
    private static boolean isHeaderLine(List<String> fields) {
        return fields.size() >= 5 && fields.getFirst().endsWith("ZDA");
    }

    /**
     * At least 7 fields, so the value in field 6 exists.
     */
    private static boolean isDepthLine(List<String> fields) {
        return fields.size() >= 7 && fields.getFirst().endsWith("MSD");
    }

    @SuppressWarnings("SameParameterValue")
    private static boolean isDptRecord(List<String> fields, String zone, int sensorId) {
        // Integer.parseInt throws on a non-numeric ID field, which ends the whole file through the
        // catch in readFile.
        return fields.get(4).equals("DPT") && fields.get(2).equals(zone) && Integer.parseInt(fields.get(3)) == sensorId;
    }

    @SuppressWarnings("SameParameterValue")
    private static boolean isOpnRecord(List<String> fields, String zone, int sensorId) {
        return fields.get(4).equals("OPN") && fields.get(2).equals(zone) && Integer.parseInt(fields.get(3)) == sensorId;
    }
}
