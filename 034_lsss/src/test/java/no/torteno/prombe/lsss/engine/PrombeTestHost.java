/*
 * Builds a complete plug-in host for the tests in a fresh folder: it rewrites the example pings
 * with positions, opens a database with one survey and the herring category, creates the plug-in,
 * points its preprocessing at the rewritten pings, adds the ME70 sector grid to every ping and
 * starts it. The constructor's steps depend on their order: the survey and storage service exist
 * before the plug-in is created, the raw folder is set before setUp and refresh, and the grid is
 * added only once the event thread has caught up. grow then builds a passing, interpreted school
 * on this state.
 */
package no.torteno.prombe.lsss.engine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import javax.swing.SwingUtilities;

import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.AcousticCategoryPK;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.tables.hibernate.SurveyPK;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.storage.StorageService;
import no.torteno.prombe.beams.PrombeService;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.PrombeFeatureService;
import no.torteno.prombe.lsss.data.PrombeDataSettings;
import no.torteno.prombe.lsss.engine.database.tables.Table2DDatabase;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.lsss.engine.grow.filter.ReasonCollector;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.db.Database;
import no.torteno.tools.range.FloatInterval;

import stubs.PrombePluginExample;

/**
 * The host around the prombe plug-in for its tests: its database (a survey and the herring category), export, report
 * and work folders, the engine example's ME70 pings sailed north 0.01 nmi apart, loaded by the plug-in with their
 * sector grid. The plug-in begins behind the feature check (PROMBE, feature 14): it is created as the host does once
 * the check has passed.
 */
public final class PrombeTestHost {
    /**
     * The folder given to open; raw, export, reports, work and db all live under it, and the tests
     * look for their output there.
     */
    public final Path dir;
    public final LsssContext host;
    public final Database db;
    public final Survey survey;
    public final PrombeApp app;

    private PrombeTestHost(Path dir) throws Exception {
        this.dir = dir;
        Path raw = Files.createDirectories(dir.resolve("raw"));
        Path pingFile = raw.resolve("prombe-pings.txt");
        // Distinct ping times in file order, so a line's ping number is the index of its time in
        // this list.
        List<String> times = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/data/prombe-pings.txt"))) {
            String time = line.substring(0, line.indexOf(' '));
            if (!line.startsWith("#") && !times.contains(time)) {
                times.add(time);
            }
            // Example: the third distinct time gets ping 2, so its lines end in "position
            // 60.000333 5.0 distance 0.02", since 0.01 nmi is 0.01 minute of latitude; comment
            // lines are copied unchanged.
            int ping = times.indexOf(time);
            lines.add(line.startsWith("#") ? line : line + String.format(Locale.ROOT,
                    " position %.6f 5.0 distance %.2f", 60 + ping * 0.01 / 60, ping * 0.01));
        }
        Files.write(pingFile, lines);
        new PrombeService().createPlugin();
        // The first SectorGrid among the configuration's components; setup fails with
        // orElseThrow's exception if there is none.
        SectorGrid grid = ConfigurationDatagram.read(Path.of("stubs/data/prombe-me70.xml"), 1).parseComponents()
                .stream().filter(SectorGrid.class::isInstance).map(SectorGrid.class::cast).findFirst().orElseThrow();
        SettingsStore settings = new SettingsStore();
        // The export and report tests read their files from these two folders.
        settings.put(DirectoryKey.EXPORT_OUTPUT.name(), Optional.of(dir.resolve("export").toString()));
        settings.put(DirectoryKey.REPORT_OUTPUT.name(), Optional.of(dir.resolve("reports").toString()));
        // Runnable::run makes the project run what it is handed on the calling thread, and the
        // rights set is empty.
        host = new LsssContext(new Project(Runnable::run), new Gui(null), settings, new UserRights(Set.of()));
        // WorkFileStoreTest expects its files under work/prombe, so the work folder must point
        // here.
        host.getProject().getDirectories().get(DirectoryType.WORK).setPath(dir.resolve("work"));
        host.setViewer(new EchogramView(new DataFileSet(PingTextReader.read(pingFile), 0), 800, 300, 0, 100));
        db = CoreDatabase.open(Files.createDirectories(dir.resolve("db")), Table2DDatabase.TABLE_CLASSES);
        host.setDatabase(db);
        Nation nation = new Nation((short) 58, "Norway");
        Platform platform = new Platform((short) 4174, "Research vessel", nation);
        survey = new Survey(new SurveyPK((short) 58, (short) 4174, 2026002), "Test survey", platform);
        // All four rows are saved in one session run, each parent before the rows that refer to
        // it.
        db.getSessionRunner().run(session -> {
            session.save(nation);
            session.save(platform);
            session.save(survey);
            session.save(new AcousticCategory(new AcousticCategoryPK((short) 58, (short) 4174, 12), "Herring"));
        });
        // The survey is made current before the plug-in is created; the report test also passes
        // this same survey to generate.
        host.getModel().getDatabaseModel().surveyProperty.setValue(survey);
        host.getComponents().register(new StorageService(host));
        // The cast throws if the feature service returns another plug-in type.
        app = (PrombeApp) new PrombeFeatureService().createPlugin(host);
        host.addPlugin(app);
        PrombeDataSettings data = app.getEngine().getPreprocessingSettings();
        // The raw folder holds only the rewritten ping file, and it must be set before setUp and
        // refresh run.
        data.rawDirectoryChooser.setValue(Optional.of(raw));
        data.setUp();
        data.refresh();
        // The page follows the echogram's range on the event thread.
        SwingUtilities.invokeAndWait(() -> { });
        // A second empty call also waits for events that the first round of events queued in turn.
        SwingUtilities.invokeAndWait(() -> { });
        DataFileSet pings = data.getStore().getDataStore();
        // The grid goes on the store as metadata and on each ping, after refresh has filled the
        // store.
        pings.addMetadata(grid);
        pings.getPingIndices().forEach(index -> pings.getPing(index).add(grid));
        app.start();
        // The selection's work files load on a task thread and clear the schools: a test's school is grown after that.
        PrombePluginExample.awaitTasks();
    }

    /**
     * Each call builds a whole new host with its own database in dir, so every test passes a fresh
     * temporary folder.
     */
    public static PrombeTestHost open(Path dir) throws Exception {
        return new PrombeTestHost(dir);
    }

    /**
     * Grows a school from the strongest sample of the first ping within -70 to -50 dB (the layer at 20 m) over the first
     * two pings (the store's complete interval), with limits that let it pass, and interprets it as herring (category 12).
     */
    public School grow() {
        PrombeEngine engine = app.getEngine();
        // The seed is on the first ping, so with at most one ping from it the school can reach
        // only the second, and minPingCount 2 needs both.
        engine.getGrowParameters().minPingCount.setInt(2);
        engine.getGrowParameters().maxPingsFromSeed.setInt(1);
        engine.getGrowParameters().sv.setRange(FloatInterval.of(-70f, -50f));
        // Bounds of plus and minus 1e6 keep these five filters from rejecting the school.
        for (var limit : List.of(engine.getGrowParameters().height, engine.getGrowParameters().volume, engine.getGrowParameters().meanSv,
                engine.getGrowParameters().compactness, engine.getGrowParameters().aspectRatio)) {
            limit.setRange(FloatInterval.of(-1e6f, 1e6f));
        }
        DataFileSet pings = engine.getPreprocessingSettings().getStore().getDataStore();
        PingIndex first = pings.getPingIndices().getFirst();
        // The seed is the first ping's strongest sample inside the Sv range just set.
        PingPoint seed = PrombePluginExample.strongestSample(pings.getPing(first), engine.getGrowParameters().sv.toRange());
        // A fresh collector and a token that is never cancelled, so the grow runs to its end.
        School school = engine.findSchool(first, seed, new ReasonCollector(), new CancelToken());
        // Attribute "12" set to "1" is the herring interpretation that the reports and exports
        // then see.
        school.getAttributes().set("12", "1");
        return school;
    }
}
