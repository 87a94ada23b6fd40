/*
 * Turns one Marport text file into a TrawlDataSet. Each line is split into fields. A ZDA record
 * sets the current UTC time from its time, day, month and year fields, and MSD records for the
 * configured gear supply headrope depth, footrope depth and opening for the configured sensor IDs.
 * Values gathered between two ZDA records are flushed as one sample stamped with the earlier ZDA
 * time. The parser keeps per-file state and reads its settings once, so MarportLoader creates a
 * new one for every file.
 */
package no.privenix.trawl.service.loader;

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

import no.torteno.tools.c.c;
import no.torteno.tools.u;
import no.privenix.trawl.config.TrawlSettings;

import org.jetbrains.annotations.Nullable;

class MarportFileParser {
    private static final DateTimeFormatter TIME_FORMAT =
            u.e("HHmmss.SS");

    /**
     * Samples from every flush go into this builder, so one parser instance serves exactly one
     * file.
     */
    private final TrawlSeriesBuilder builder = new TrawlSeriesBuilder();
    private final String gearName;

    @Nullable
    private final Integer upperSensorId;
    @Nullable
    private final Integer lowerSensorId;
    @Nullable
    private final Integer openingSensorId;
    @Nullable
    private final Float nominalOpening;

    /**
     * The current ZDA time and the values gathered since it; flush() resets the values but keeps
     * the time.
     */
    @Nullable
    private Instant timestamp;
    @Nullable
    private Float upperDepth;
    @Nullable
    private Float lowerDepth;
    @Nullable
    private Float opening;

    /**
     * The settings are copied here, so a later change to them affects only parsers created
     * afterwards.
     */
    MarportFileParser(TrawlSettings settings) {
        gearName = settings.marportGear.o().name();
        upperSensorId = settings.marportUpperSensorId.o().orElse(null);
        lowerSensorId = settings.marportLowerSensorId.o().orElse(null);
        openingSensorId = settings.marportOpeningSensorId.o().orElse(null);
        nominalOpening = settings.marportNominalOpening.o().orElse(null);
    }

    final TrawlDataSet parse(Path file, c task) {
        try (final BufferedReader reader = Files.newBufferedReader(file, u.m)) {
            // The loop ends at end of file or when task.c() returns true; in the second case, the
            // pending values are still flushed by the call after the loop.
            while (!task.c()) {
                final String line = reader.readLine();
                if (line == null) break;

                final List<String> values = no.torteno.korona.data.util.e.b(line);

                // The flush comes before the timestamp is replaced, so values gathered since the
                // previous ZDA are stamped with the previous time.
                if (isZdaRecord(values)) {
                    // New timestamp: finish the current sample
                    flush();

                    timestamp = ZonedDateTime.of(
                            LocalDate.of(
                                    Integer.parseInt(values.get(4)),
                                    Integer.parseInt(values.get(3)),
                                    Integer.parseInt(values.get(2))
                            ),
                            LocalTime.from(TIME_FORMAT.parse(values.get(1))),
                            ZoneOffset.UTC).toInstant();
                }

                // A timestamp is required to start recording
                if (timestamp == null) continue;

                // Parse values on MSD records of the configured gear
                if (isMsdRecord(values) && gearName.equals(values.get(1))) {
                    // Depth records have DPT in field 4, HR (upper) or FR (lower) in field 2 and
                    // the sensor ID in field 3, with the value in field 6. A later match before
                    // the next ZDA overwrites an earlier one.
                    if (upperSensorId != null && isDepthRecord(values, "HR", upperSensorId)) {
                        upperDepth = Float.valueOf(values.get(6));
                    }
                    if (lowerSensorId != null && isDepthRecord(values, "FR", lowerSensorId)) {
                        lowerDepth = Float.valueOf(values.get(6));
                    }

                    // Opening records also use code HR but carry OPN in field 4, so they never
                    // match as depth records.
                    if (openingSensorId != null && isOpeningRecord(values, "HR", openingSensorId)) {
                        opening = Float.valueOf(values.get(6));
                    }
                }
            }
            // Emits the values gathered after the last ZDA. An exception skips this call, so those
            // values are lost.
            flush();

        } catch (Exception e) {
            no.torteno.tools.j.d.b.log(
                    Level.WARNING, "Error reading " + file, e);
        }

        // Also reached after a logged exception, returning the samples flushed before the failure.
        return builder.build();
    }

    private void flush() {
        // Nothing is emitted before the first ZDA. After that, an empty period still calls
        // addSample with all values null, and the builder drops that sample.
        if (timestamp == null) return;

        builder.addSample(timestamp, upperDepth, lowerDepth, opening, nominalOpening);

        upperDepth = null;
        lowerDepth = null;
        opening = null;
    }

    /**
     * The size checks make the fixed field indexes safe: ZDA reads up to index 4, and MSD up to
     * index 6.
     */
    private static boolean isZdaRecord(List<String> values) {
        return values.size() >= 5 && values.get(0).endsWith("ZDA");
    }

    private static boolean isMsdRecord(List<String> values) {
        return values.size() >= 7 && values.get(0).endsWith("MSD");
    }

    private static boolean isDepthRecord(
            List<String> values, String code, int sensorId) {
        // A non-numeric ID in field 3 makes parseInt throw, which ends reading of the whole file
        // through the catch in parse.
        return values.get(4).equals("DPT") && values.get(2).equals(code) && Integer.parseInt(values.get(3)) == sensorId;
    }

    private static boolean isOpeningRecord(
            List<String> values, String code, int sensorId) {
        return values.get(4).equals("OPN") && values.get(2).equals(code) && Integer.parseInt(values.get(3)) == sensorId;
    }
}
