/*
 * Drives the trawl plug-in through a stub host. Each test points the settings at a folder of
 * sensor files, then reads back the trawl points held in the host's samples. Two tests also render
 * an echogram image and find the drawn curves by scanning one pixel column. startWithSampleSensors
 * maps the sensors before any folder is set. points flattens the samples' points in order, and
 * curveRows turns runs of light pixels into row numbers that are compared with depth times 10.
 */
package no.privenix.trawl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import no.privenix.trawl.context.data.TrawlPoint;
import no.privenix.trawl.settings.GearType;
import no.torteno.lsss.app.core.UserRight;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.TrawlPluginExample.Host;

/**
 * The trawl path overlay, through the plug-in as the host example joins it: the sample data's headrope sensor is 1
 * and its footrope sensor 2.
 */
class TrawlPathOverlayTest {
    /**
     * This is a relative path, so it resolves against the working directory the tests run in.
     */
    private static final Path DATA = Path.of("015_trawl/src/test/resources/trawl");

    @Test
    void drawsBothCurvesFromMarportFilesWhereTheEchogramCoversThem() {
        Host host = startWithSampleSensors();
        host.getSettings().marportDirectory.setValue(Optional.of(DATA.resolve("marport")));

        List<TrawlPoint> points = points(host);
        assertEquals(19, points.size());
        assertEquals(Instant.parse("2026-12-14T10:15:00Z").toEpochMilli(), points.getFirst().time);
        assertEquals(20.0f, points.getFirst().upperDepth);
        assertEquals(32.9f, points.getFirst().lowerDepth);

        // Pings from point 9 to 18 intervals later, 10 px an interval, 10 px a metre: the data ends half-way.
        long interval = points.get(1).time - points.get(0).time;
        // The image spans 18 intervals from point 9. Column 40 is 4 intervals in, which is point
        // 13. The 19 points end at index 18, only 9 intervals in, so column 135 lies past the data
        // and must show no curve.
        BufferedImage image = host.render(points.get(9).time, points.get(9).time + 18 * interval, 50, 180, 500);
        TrawlPoint point13 = points.get(13);
        // At 10 px a metre, each depth times 10 and rounded is the row expected at the centre of
        // its curve; for example, 20.0 m would be row 200.
        assertEquals(List.of(Math.round(point13.upperDepth * 10), Math.round(point13.lowerDepth * 10)),
                curveRows(image, 40));
        assertEquals(List.of(), curveRows(image, 135));
    }

    @Test
    void drawsBothCurvesFromScanmarFiles() {
        Host host = startWithSampleSensors();
        host.getSettings().scanmarDirectory.setValue(Optional.of(DATA.resolve("scanmar")));

        List<TrawlPoint> points = points(host);
        assertEquals(19, points.size());
        assertEquals(Instant.parse("2026-12-14T10:18:00Z").toEpochMilli(), points.getFirst().time);
        assertEquals(26.0f, points.getFirst().upperDepth);
        assertEquals(40.0f, points.getFirst().lowerDepth);

        // The render spans the first to the last point, so at 10 px an interval, point 9 falls at
        // column 90.
        BufferedImage image = host.render(points.getFirst().time, points.getLast().time, 50, 180, 500);
        TrawlPoint point9 = points.get(9);
        assertEquals(List.of(Math.round(point9.upperDepth * 10), Math.round(point9.lowerDepth * 10)),
                curveRows(image, 90));
    }

    @Test
    void aMalformedLineEndsTheFileKeepingThePointsBeforeIt(@TempDir Path dir) throws IOException {
        // There are three time groups, each with a headrope and a footrope depth line. The second
        // group's footrope value "3x.0" cannot be parsed. Only the first group's point is
        // expected, so the third group is lost as well.
        Files.write(dir.resolve("haul.txt"), List.of(
                "$GPZDA,101500.00,14,12,2026,00,00", "$MPMSD,T,HR,1,DPT,M,20.0", "$MPMSD,T,FR,2,DPT,M,30.0",
                "$GPZDA,101510.00,14,12,2026,00,00", "$MPMSD,T,HR,1,DPT,M,21.0", "$MPMSD,T,FR,2,DPT,M,3x.0",
                "$GPZDA,101520.00,14,12,2026,00,00", "$MPMSD,T,HR,1,DPT,M,22.0", "$MPMSD,T,FR,2,DPT,M,32.0"));
        Host host = startWithSampleSensors();
        host.getSettings().marportDirectory.setValue(Optional.of(dir));

        List<TrawlPoint> points = points(host);
        assertEquals(1, points.size());
        assertEquals(Instant.parse("2026-12-14T10:15:00Z").toEpochMilli(), points.getFirst().time);
        assertEquals(List.of(20.0f, 30.0f), List.of(points.getFirst().upperDepth, points.getFirst().lowerDepth));
    }

    @Test
    void changingTheMarportGearRereadsTheFiles(@TempDir Path dir) throws IOException {
        Files.write(dir.resolve("haul.txt"), List.of(
                "$GPZDA,101500.00,14,12,2026,00,00", "$MPMSD,T,HR,1,DPT,M,20.0", "$MPMSD,T,FR,2,DPT,M,30.0",
                "$MPMSD,ST,HR,1,DPT,M,24.0", "$MPMSD,ST,FR,2,DPT,M,35.0"));
        Host host = startWithSampleSensors();
        host.getSettings().marportDirectory.setValue(Optional.of(dir));
        // The file holds depths for two gear types, T and ST. Picking ST must give 24.0 and 35.0
        // rather than the T values of 20.0 and 30.0.
        host.getSettings().marportGearType.setValue(GearType.ST);

        List<TrawlPoint> points = points(host);
        assertEquals(1, points.size());
        assertEquals(List.of(24.0f, 35.0f), List.of(points.getFirst().upperDepth, points.getFirst().lowerDepth));
    }

    private static Host startWithSampleSensors() {
        Host host = new Host(Set.of(UserRight.EDIT_SETTINGS));
        // The sample sensors are headrope 1 and footrope 2, matching the sensor numbers in the HR
        // and FR lines of the files.
        host.setSampleSensors();
        return host;
    }

    private static List<TrawlPoint> points(Host host) {
        // Points come sample by sample and in each sample's own order, so index 0 is the earliest
        // point.
        return host.getSamples().stream().flatMap(s -> s.points.stream()).toList();
    }

    /**
     * The rows of the column where a curve is drawn: the centre of each run of light pixels over the dark echogram,
     * above its lowest 20 rows.
     */
    private static List<Integer> curveRows(BufferedImage image, int x) {
        List<Integer> rows = new ArrayList<>();
        int bottom = image.getHeight() - 20;
        int start = -1;
        // The loop runs one step past the last scanned row, where light is forced false. That way
        // a run still open at the limit is closed and recorded.
        for (int y = 0; y <= bottom; y++) {
            // A pixel counts as light when its red channel (bits 16 to 23) is above 150.
            boolean light = y < bottom && (image.getRGB(x, y) >> 16 & 0xff) > 150;
            if (light && start < 0) {
                start = y;
            } else if (!light && start >= 0) {
                // The centre is the integer midpoint of the first and last light rows; a run from
                // 198 to 202 gives (198 + 202) / 2 = 200.
                rows.add((start + y - 1) / 2);
                start = -1;
            }
        }
        return rows;
    }
}
