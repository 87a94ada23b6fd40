/*
 * Parses one Scanmar text file into a TrawlDataSet. ZDA lines set only the current date, and each
 * SM2 line carries its own time in field 1. A change in that time text closes the current sample,
 * so readings that share one time text form one sample. Matching records fill upper, lower and
 * opening readings from field 6 by type, sensor ID and a depth or opening flag. Each flush passes
 * the readings and the nominal opening to a SampleAccumulator. The per-file state is never reset,
 * so each file needs a new reader.
 */
package no.privenix.trawl.data;

import java.nio.file.Files;
import java.nio.file.Path;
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
 * Reader for Scanmar files. Refer to {@link ScanmarLoader} for parsing details.
 */
final class ScanmarFileReader {

    /**
     * Parses the time text taken from field 1 of SM2 lines; for example, 123045.50 becomes
     * 12:30:45.50.
     */
    private static final DateTimeFormatter TIME_FORMAT = Formats.dateTimeFormatter("HHmmss.SS");

    private final SampleAccumulator accumulator = new SampleAccumulator();

    // Sensor settings and types from the config
    private final @Nullable Integer upperSensorId;
    private final @Nullable Integer lowerSensorId;
    private final @Nullable Integer openingSensorId;
    /**
     * A record must match both the type and the ID, so the same ID under another type is ignored.
     */
    private final String upperSensorType;
    private final String lowerSensorType;
    private final String openingSensorType;
    private final @Nullable Float nominalOpening;

    // Transient values
    private @Nullable LocalDate date;
    /**
     * Compared as a raw string, so two spellings of the same time count as different samples.
     */
    private @Nullable String timeText;
    private @Nullable Float upperDepth;
    private @Nullable Float lowerDepth;
    private @Nullable Float openingDepth;

    ScanmarFileReader(TrawlConfig config) {
        this.upperSensorId = config.scanmarUpperSensorId.getValue().orElse(null);
        this.lowerSensorId = config.scanmarLowerSensorId.getValue().orElse(null);
        this.openingSensorId = config.scanmarOpeningSensorId.getValue().orElse(null);
        this.upperSensorType = config.scanmarUpperSensorType.getValue();
        this.lowerSensorType = config.scanmarLowerSensorType.getValue();
        this.openingSensorType = config.scanmarOpeningSensorType.getValue();
        this.nominalOpening = config.scanmarNominalOpening.getValue().orElse(null);
    }

    final TrawlDataSet readFile(Path file, TaskMonitor monitor) {
        try (var reader = Files.newBufferedReader(file, Formats.CHARSET)) {
            String line;
            // Cancellation is checked before each line; a cancelled read still flushes the pending
            // sample and returns what was gathered.
            while (!monitor.isCancelled() && (line = reader.readLine()) != null) {
                var fields = LineSplitter.split(line);

                // The flush comes before the date changes, so pending readings keep the old date.
                // Fields 4, 3 and 2 are year, month and day.
                if (isHeaderLine(fields)) {
                    flushSample();
                    date = LocalDate.of(Integer.parseInt(fields.get(4)), Integer.parseInt(fields.get(3)), Integer.parseInt(fields.get(2)));
                }
                // SM2 lines before the first ZDA line are skipped.
                if (date != null && isDepthLine(fields)) {
                    // For example, lines timed 101500.00, 101500.00 and 101501.00 give one sample
                    // for the first two, and the third starts a new one. On the very first SM2
                    // line the flush does nothing because the time text is still null.
                    if (!fields.get(1).equals(timeText)) {
                        flushSample();
                        timeText = fields.get(1);
                    }
                    // Later matching records within the same sample overwrite earlier values.
                    if (upperSensorId != null && isDptRecord(fields, upperSensorType, upperSensorId)) {
                        upperDepth = Float.valueOf(fields.get(6));
                    }
                    if (lowerSensorId != null && isDptRecord(fields, lowerSensorType, lowerSensorId)) {
                        lowerDepth = Float.valueOf(fields.get(6));
                    }
                    if (openingSensorId != null && isOpnRecord(fields, openingSensorType, openingSensorId)) {
                        openingDepth = Float.valueOf(fields.get(6));
                    }
                }
            }
            // Emits the last pending sample, which no later change of time would flush.
            flushSample();
        } catch (Exception ex) {
            // Any exception, such as a non-numeric field, stops this file; samples flushed before
            // it are still returned.
            Logs.LOGGER.log(Level.WARNING, "Error reading " + file, ex);
        }

        return accumulator.toDataSet();
    }

    /**
     * Nothing is emitted until both a date and a time text are known. Afterwards the readings
     * reset but the date and time text stay, so a flush with no matching readings reaches the
     * accumulator, which drops it.
     */
    private void flushSample() {
        if (date != null && timeText != null) {
            // The time is parsed here rather than when it is read, so a malformed time text throws
            // at the flush and ends the file read.
            var time = LocalTime.from(TIME_FORMAT.parse(timeText));
            var timestamp = ZonedDateTime.of(date, time, ZoneOffset.UTC).toInstant();
            accumulator.addSample(timestamp, upperDepth, lowerDepth, openingDepth, nominalOpening);
            upperDepth = null;
            lowerDepth = null;
            openingDepth = null;
        }
    }

    private static boolean isHeaderLine(List<String> fields) {
        return fields.size() >= 5 && fields.getFirst().endsWith("ZDA");
    }

    private static boolean isDepthLine(List<String> fields) {
        // Lines with an empty field 6 are skipped entirely: they neither start a new sample nor
        // get parsed.
        return fields.size() >= 7 && fields.getFirst().endsWith("SM2") && !fields.get(6).isEmpty();
    }

    @SuppressWarnings("SameParameterValue")
    private static boolean isDptRecord(List<String> fields, String type, int sensorId) {
        // A depth record has an empty field 5 or D in it; field 3 holds the type and field 4 the
        // sensor ID.
        return (fields.get(5).isEmpty() || fields.get(5).equals("D")) && fields.get(3).equals(type) && Integer.parseInt(fields.get(4)) == sensorId;
    }

    @SuppressWarnings("SameParameterValue")
    private static boolean isOpnRecord(List<String> fields, String type, int sensorId) {
        // An opening record has O in field 5.
        return fields.get(5).equals("O") && fields.get(3).equals(type) && Integer.parseInt(fields.get(4)) == sensorId;
    }
}
