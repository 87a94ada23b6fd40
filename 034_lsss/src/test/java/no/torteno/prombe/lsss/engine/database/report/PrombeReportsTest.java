/*
 * Generates the reports three times into the same folder: from the empty database, after storing
 * an interval with no school, and after storing it again with a grown herring school. The store
 * must be deleted before the school is grown and stored, since a second store adds nothing for an
 * interval already stored.
 */
package no.torteno.prombe.lsss.engine.database.report;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import no.torteno.lsss.database.ReportProvider;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.prombe.lsss.engine.PrombeTestHost;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reports job: the plug-in's report provider writes its files into prombe/ of the report folder once the survey has
 * Scatter2D rows, and nothing (not even the folder) from an empty database.
 */
class PrombeReportsTest {

    @Test
    void writesReportsOnlyWhenTheSurveyHasScatterRows(@TempDir Path dir) throws Exception {
        PrombeTestHost test = PrombeTestHost.open(dir);
        // The report window: the day of the pings, both ends included.
        ReportProvider reports = test.app.createDatabase(new ReportContext(test.host, 20260504, 0, 20260504, 23595999));
        Path folder = dir.resolve("reports");
        reports.generate(test.survey, folder, new CancelToken(), ProgressListener.noop());
        // The provider writes nothing, not even the prombe folder, while the survey has no
        // Scatter2D rows.
        assertFalse(Files.exists(folder.resolve("prombe")), "no reports from an empty database");

        // No school in the interval: its record is stored without cell values, and reported.
        test.app.getEngine().getSettingsStore().averagingInterval.setValue(0.02f);
        test.app.getEngine().getDatabase().storeSchools();
        reports.generate(test.survey, folder, new CancelToken(), ProgressListener.noop());
        assertTrue(Files.readAllLines(folder.resolve("prombe/PrombeScatter.txt"))
                .contains("S 20260504 10000000 0.00 0.0"));

        // Without this delete the next store would skip the interval and keep its record without
        // cells.
        test.app.getEngine().getDatabase().deleteSchools();
        test.grow();
        test.app.getEngine().getDatabase().storeSchools();
        reports.generate(test.survey, folder, new CancelToken(), ProgressListener.noop());
        List<String> categories = Files.readAllLines(folder.resolve("prombe/PrombeCategories.txt"));
        // The category line pairs the interpreted number with the name saved for it in the host's
        // database.
        assertTrue(categories.contains("12 Herring"), categories.toString());
        List<String> scatter = Files.readAllLines(folder.resolve("prombe/PrombeScatter.txt"));
        assertTrue(scatter.stream().anyMatch(line -> line.startsWith("S 20260504 ")), "the stored interval's record: "
                + scatter);
        // The herring scatter of both of the school's pings (without its last ping's cells it was 1.76).
        assertTrue(scatter.contains("12 -2 3.51"), scatter.toString());
    }
}
