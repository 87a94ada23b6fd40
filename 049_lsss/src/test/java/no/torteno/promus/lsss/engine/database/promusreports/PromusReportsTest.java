/*
 * Runs PromusReports directly on a database opened with the 3D tables, without a plug-in session.
 * Rows are written by hand through PromusDatabaseExample and ScatterData3D, then generate runs
 * over a ReportContext whose report output directory is set in the SettingsStore. The first test
 * checks that only the reports named in the scratch_PromusReportSettings file are written, and
 * reads the summed fan line of report 10. The second checks that intervals with no data rows still
 * appear in report 1, each with a total of zero. File names are listed sorted, so the expected
 * lists are in string order.
 */
package no.torteno.promus.lsss.engine.database.promusreports;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.engine.database.tables.hibernate.BoxRefType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategorySystem3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolObjectType3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.db.Database;
import no.torteno.tools.persistence.PersistentObject;
import stubs.PromusDatabaseExample;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PROMUS reports the plug-in's report provider writes from the 3D scatter stored in the host's database. The
 * reports a run writes are picked by the JSON report settings beside the report output.
 */
class PromusReportsTest {
    /**
     * Key parts of the hand-written ScatterData3D rows; they go with the interval
     * PromusDatabaseExample writes for TIME.
     */
    private static final short NATION = 58;
    private static final short PLATFORM = 4174;
    private static final int SURVEY = 2026001;
    private static final int DATE = 20261214;
    private static final int TIME = 12000000;
    private static final int CATEGORY = 12;
    private static final short PELAGIC = 1;
    private static final List<Class<? extends PersistentObject>> TABLES = List.of(ScatterType3D.class,
            SchoolCategorySystem3D.class, SchoolObjectType3D.class, BoxRefType3D.class, ScatterObject3D.class,
            Scatter3D.class, ScatterData3D.class, SchoolCategory3D.class, SchoolGrow3D.class, Preprocess3D.class,
            SchoolDetect3D.class, SchoolMorphology3D.class, SchoolData3D.class, SchoolPosition3D.class);

    @Test
    void picksReportsFromSettingsAndWritesStoredScatter(@TempDir Path dir) throws IOException {
        Path output = Files.createDirectories(dir.resolve("output"));
        Files.createDirectories(output.resolve("promus"));
        // The settings file lies in the promus folder of the output, where generate reads it. It
        // is left in place, so it appears in the folder listing.
        Files.writeString(output.resolve("promus").resolve("scratch_PromusReportSettings"),
                "{\"selectedReports\": [1, 3, 10, 21]}");
        try (Database db = CoreDatabase.open(dir, TABLES)) {
            Survey survey = PromusDatabaseExample.storeSurvey(db);
            db.getSessionRunner().run(session -> {
                Scatter3D record = PromusDatabaseExample.scatterInterval(session, TIME);
                // The frequency range of the interval record; report 10's line shows the minimum,
                // 75000.0.
                record.setFrequencyMin(75000);
                record.setFrequencyMax(112000);
                session.save(record);
                // Two rows that differ only in range channel (0 and 4), each with the value 250.
                for (int range : new int[] {0, 4}) {
                    session.save(new ScatterData3D(new ScatterData3DPK(NATION, PLATFORM, SURVEY, 1, PELAGIC, DATE,
                            TIME, 90000, CATEGORY, range, 0, 3), 250f));
                }
            });

            // The report range runs from time 0 to 23595999 on DATE, which covers TIME.
            PromusReports reports = new PromusReports(new ReportContext(context(db, output), DATE, 0, DATE, 23595999));
            reports.generate(survey, output, new CancelToken(), ProgressListener.noop());

            Path folder = output.resolve("promus");
            List<String> written = list(folder);
            // Report 1's name has no category suffix, while reports 3, 10 and 21 end in _Herring.
            // The settings file stays in the listing unchanged.
            assertEquals(List.of("Promus10_L12.5_12.5_Herring.txt", "Promus1_L12.5_12.5.txt",
                    "Promus21_L12.5_12.5_Herring.txt", "Promus3_L12.5_12.5_Herring.txt",
                    "scratch_PromusReportSettings"), written);
            // Only lines starting with "2," are kept, which here is the single summed row.
            List<String> fans = Files.readAllLines(folder.resolve("Promus10_L12.5_12.5_Herring.txt")).stream()
                    .filter(l -> l.startsWith("2,")).toList();
            // the rows summed over theta: fan 3 at 2 degrees a fan is at 4 degrees; its sum and range channel 4
            assertEquals(List.of("2,3,4.0,5.00,10.00,0.0,75000.0,5.0,4,4,250.000,250.00000"), fans);
        }
    }

    @Test
    void listsEachStoredIntervalWithATotalOfZeroWhenNoSchoolWasStored(@TempDir Path dir) throws IOException {
        Path output = Files.createDirectories(dir.resolve("output"));
        Path folder = Files.createDirectories(output.resolve("promus"));
        Files.writeString(folder.resolve("scratch_PromusReportSettings"), "{\"selectedReports\": [1]}");
        try (Database db = CoreDatabase.open(dir, TABLES)) {
            Survey survey = PromusDatabaseExample.storeSurvey(db);
            // Two stored intervals of a leg with no fish: their observations and Scatter3D rows, no data rows.
            db.getSessionRunner().run(session -> {
                // Both intervals are saved without any ScatterData3D rows, so report 1 can only
                // list them with nothing to add up.
                session.save(PromusDatabaseExample.scatterInterval(session, TIME));
                session.save(PromusDatabaseExample.scatterInterval(session, TIME + 200));
            });

            new PromusReports(new ReportContext(context(db, output), DATE, 0, DATE, 23595999))
                    .generate(survey, output, new CancelToken(), ProgressListener.noop());

            // Each interval's TIME and TOTAL
            assertEquals(List.of("12000000 0.00000", "12000200 0.00000"), Files.readAllLines(
                    folder.resolve("Promus1_L12.5_12.5.txt")).stream().filter(line -> line.startsWith("    1 "))
                    .map(line -> line.trim().split(" +")).map(cols -> cols[2] + " " + cols[cols.length - 1]).toList());
        }
    }

    /**
     * Puts the output folder under DirectoryKey.REPORT_OUTPUT in a new SettingsStore and attaches
     * the database; this context is what the ReportContext is built on.
     */
    private static LsssContext context(Database db, Path output) {
        SettingsStore store = new SettingsStore();
        store.put(DirectoryKey.REPORT_OUTPUT.name(), Optional.of(output.toString()));
        LsssContext context = new LsssContext(new Project(Runnable::run), new Gui(null), store, new UserRights(Set.of()));
        context.setDatabase(db);
        return context;
    }

    /**
     * Returns the file names sorted; try-with-resources closes the stream, since Files.list keeps
     * a directory handle open until then.
     */
    private static List<String> list(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            return files.map(f -> f.getFileName().toString()).sorted().toList();
        }
    }
}
