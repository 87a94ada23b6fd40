/*
 * Opens a session, grows the seed school and stores the range. It then writes a report settings
 * file that picks reports 1, 7 and 21 and runs report generation through
 * PromusPluginExample.reports, which returns the names of the files written. The names of reports
 * 7 and 21 end in the school's category, while report 1's name does not. After deleteRange, the
 * same settings give no files at all.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PromusPluginExample;

/**
 * The plug-in's reports as the host's report engine writes them from what the store put in the database: a
 * hand-made report settings file picks them, and none are written once the range is deleted. It begins behind the
 * feature check (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class PromusReportsPluginTest {

    @Test
    void writesThePickedReportsOfTheStoredRangeAndNoneOnceDeleted(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.growSeed(session);
        PromusPluginExample.storeRange(session);
        Path settings = Files.writeString(dir.resolve("picked.json"), "{\"selectedReports\": [1, 7, 21]}");

        List<String> written = PromusPluginExample.reports(session, settings);
        // The expected order is string order, so Promus21 comes before Promus7.
        assertEquals(List.of("Promus1_L0.0_0.0.txt", "Promus21_L0.0_0.0_Herring.txt", "Promus7_L0.0_0.0_Herring.txt"),
                written);
        // Report 1: a line for each of the 2 stored ping intervals, with a column for the school's category.
        List<String> report1 = Files.readAllLines(dir.resolve("reports/promus/Promus1_L0.0_0.0.txt"));
        assertTrue(report1.stream().anyMatch(line -> line.startsWith("OBJ") && line.contains("Herring")),
                report1.toString());
        // Data lines begin with "    1 ". After trimming and splitting on spaces, column 2 holds
        // the interval time: 10000000 and 10000200, one for each stored interval.
        assertEquals(List.of("10000000", "10000200"), report1.stream().filter(line -> line.startsWith("    1 "))
                .map(line -> line.trim().split(" +")[2]).toList());
        // Its FREQ is the pings' (75 kHz), its PHI (0 up) the 15-degree cell 120-135 of the school's fans (elevations
        // -38.7 and -35.8), its DEPTH 15 m of range below the horizontal: positive, 5-10 m.
        assertEquals(List.of("75000.0 127.5 9.1", "75000.0 127.5 9.1"), report1.stream()
                .filter(line -> line.startsWith("    1 ")).map(line -> line.trim().split(" +"))
                .map(cols -> cols[3] + " " + cols[4] + " " + cols[6]).toList());

        PromusPluginExample.deleteRange(session);
        assertEquals(List.of(), PromusPluginExample.reports(session, settings));
    }
}
