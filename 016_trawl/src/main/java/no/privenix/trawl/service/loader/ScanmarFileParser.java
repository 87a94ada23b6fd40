/*
 * Turns one Scanmar text file into a TrawlDataSet. A ZDA record sets only the date, and each SM2
 * record carries its own time of day in field 1. The field-3 sensor type, field-4 ID and field-5
 * measurement kind decide whether the field-6 value is an upper depth, a lower depth or an
 * opening. Consecutive SM2 records with the same time text are merged into one sample, which is
 * flushed when that text changes, when a ZDA arrives or at end of file. A new parser is needed for
 * every file because of its per-file state.
 */
package no.privenix.trawl.service.loader;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.logging.Level;

import no.torteno.tools.c.c;
import no.torteno.tools.u;
import no.privenix.trawl.config.TrawlSettings;

import org.jetbrains.annotations.Nullable;

class ScanmarFileParser {
    private static final DateTimeFormatter TIME_FORMAT =
            u.e("HHmmss.SS");

    /**
     * Samples from every flush go into this builder, so one instance serves one file.
     */
    private final TrawlSeriesBuilder builder = new TrawlSeriesBuilder();

    @Nullable
    private final Integer upperSensorId;
    @Nullable
    private final Integer lowerSensorId;
    @Nullable
    private final Integer openingSensorId;
    /**
     * Not nullable, because each type chooser in TrawlSettings has a default from its list.
     */
    private final String upperSensorType;
    private final String lowerSensorType;
    private final String openingSensorType;
    @Nullable
    private final Float nominalOpening;

    @Nullable
    private LocalDate date;
    /**
     * Kept as raw text and compared as a string to detect a new sample; it is parsed only in
     * flush().
     */
    @Nullable
    private String timeText;
    @Nullable
    private Float upperDepth;
    @Nullable
    private Float lowerDepth;
    @Nullable
    private Float opening;

    /**
     * The settings are copied once here, so a parser reflects the settings at the time it was
     * created.
     */
    ScanmarFileParser(TrawlSettings settings) {
        upperSensorId = settings.scanmarUpperSensorId.o().orElse(null);
        lowerSensorId = settings.scanmarLowerSensorId.o().orElse(null);
        openingSensorId = settings.scanmarOpeningSensorId.o().orElse(null);
        upperSensorType = settings.scanmarUpperSensorType.o();
        lowerSensorType = settings.scanmarLowerSensorType.o();
        openingSensorType = settings.scanmarOpeningSensorType.o();
        nominalOpening = settings.scanmarNominalOpening.o().orElse(null);
    }

    final TrawlDataSet parse(Path file, c task) {
        try (final BufferedReader reader = Files.newBufferedReader(file, u.m)) {
            while (!task.c()) {
                final String line = reader.readLine();
                if (line == null) break;

                final List<String> values = no.torteno.korona.data.util.e.b(line);

                // The flush comes before the date changes, so a pending sample keeps its old date.
                // timeText is not reset, so an SM2 with the same time right after the ZDA adds to
                // a new sample on the new date.
                if (isZdaRecord(values)) {
                    // New date: finish the current sample
                    flush();

                    date = LocalDate.of(
                            Integer.parseInt(values.get(4)),
                            Integer.parseInt(values.get(3)),
                            Integer.parseInt(values.get(2)));
                }

                // A date is required to start recording
                if (date == null) continue;

                // Parse values on SM2 records
                if (isSm2Record(values)) {
                    // Start a new record when the timestamp changes
                    if (!values.get(1).equals(timeText)) {
                        // For example, SM2 lines at 120000.00 for DP 1 and DP 2, then one at
                        // 120001.00, give one sample with both depths from the first two lines;
                        // the third line starts the next sample.
                        flush();
                        timeText = values.get(1);
                    }

                    // Upper and lower may share a type and are then told apart only by ID. If type
                    // and ID are also equal, the same record fills both depths.
                    if (upperSensorId != null && isDepthRecord(values, upperSensorType, upperSensorId)) {
                        upperDepth = Float.valueOf(values.get(6));
                    }
                    if (lowerSensorId != null && isDepthRecord(values, lowerSensorType, lowerSensorId)) {
                        lowerDepth = Float.valueOf(values.get(6));
                    }

                    // A later matching record with the same time overwrites the earlier value.
                    if (openingSensorId != null && isOpeningRecord(values, openingSensorType, openingSensorId)) {
                        opening = Float.valueOf(values.get(6));
                    }
                }
            }
            // Emits the last time group. An exception skips it, and the returned set then holds
            // only the samples flushed before the failure.
            flush();

        } catch (Exception e) {
            no.torteno.tools.j.d.b.log(
                    Level.WARNING, "Error reading " + file, e);
        }

        return builder.build();
    }

    private void flush() {
        // timeText stays null until the first SM2 record, so a ZDA seen before any SM2 record
        // emits nothing.
        if (date == null || timeText == null) return;

        // A time text that the formatter rejects throws here, and the catch in parse stops reading
        // the file.
        final var time = LocalTime.from(TIME_FORMAT.parse(timeText));
        final var timestamp = ZonedDateTime.of(date, time, ZoneOffset.UTC).toInstant();

        builder.addSample(timestamp, upperDepth, lowerDepth, opening, nominalOpening);

        upperDepth = null;
        lowerDepth = null;
        opening = null;
    }

    private static boolean isZdaRecord(List<String> values) {
        return values.size() >= 5 && values.get(0).endsWith("ZDA");
    }

    private static boolean isSm2Record(List<String> values) {
        // SM2 records with an empty value are ignored completely, so they neither supply values
        // nor start a new time group.
        return values.size() >= 7 && values.get(0).endsWith("SM2") &&
                !values.get(6).isEmpty();
    }

    private static boolean isDepthRecord(
            List<String> values, String sensor, int sensorId) {
        // An empty field 5 counts as a depth, the same as "D".
        return (values.get(5).isEmpty() || values.get(5).equals("D")) &&
                values.get(3).equals(sensor) && Integer.parseInt(values.get(4)) == sensorId;
    }

    private static boolean isOpeningRecord(
            List<String> values, String sensor, int sensorId) {
        // Openings need an explicit "O" in field 5.
        return values.get(5).equals("O") &&
                values.get(3).equals(sensor) && Integer.parseInt(values.get(4)) == sensorId;
    }
}
