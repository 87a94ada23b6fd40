/*
 * Grows a school, stores the range and exports the schools, then reads the written files back. The
 * files are told apart by the part of their name before the first underscore. The school file and
 * the per-ping file are checked for their row counts and for the category text in the last ping
 * row.
 */
package no.torteno.promus.lsss.ui.summary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PromusPluginExample;

/**
 * The plug-in's school export as the host runs it over the range the echogram shows. It begins behind the feature
 * check (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class SchoolExportActionTest {

    @Test
    void writesEachSchoolAndEachOfItsPings(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        PromusPluginExample.growSeed(session);
        PromusPluginExample.storeRange(session);

        List<Path> written = PromusPluginExample.exportSchools(session);
        // The expected list follows the order exportSchools returns, so index 0 is the all-ping
        // file and index 2 the per-ping file read below.
        assertEquals(List.of("allPingParameters", "dataFileGroups", "perPingParameters"),
                written.stream().map(f -> f.getFileName().toString().split("_")[0]).toList());
        List<String> schools = Files.readAllLines(written.get(0));
        List<String> pings = Files.readAllLines(written.get(2));
        // A header and the grown school; a header and a row for each of its 3 pings, in the school's category.
        assertEquals(2, schools.size(), schools.toString());
        assertEquals(4, pings.size(), pings.toString());
        // Row 3 is the third ping's row, and the category appears there inside quotes.
        assertTrue(pings.get(3).contains("\"HER;1.00\""), pings.get(3));
    }
}
