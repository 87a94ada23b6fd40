// Example of the prombe desktop plug-in (034_lsss) in the desktop host: it does the host's part and no more.
package stubs;

import com.jogamp.opengl.awt.GLJPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.Locale;
import java.util.Optional;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.config.tree.data.PreprocessingTree;
import no.torteno.lsss.core.config.data.DataConfiguration;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.core.engine.EngineModule;
import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.reports.ReportContext;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.AcousticCategoryPK;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.tables.hibernate.SurveyPK;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.ModuleCategory;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.storage.StorageService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.tasks.export.ExportTask;
import no.torteno.lsss.ui.tools.TestActionRegistry;
import no.torteno.lsss.ui.tools.ToolbarRegistry;
import no.torteno.prombe.beams.PrombeService;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.lsss.PrombeApp;
import no.torteno.prombe.lsss.PrombeFeatureService;
import no.torteno.prombe.lsss.angle.PingDisplay;
import no.torteno.prombe.lsss.data.PrombeDataSettings;
import no.torteno.prombe.lsss.details.DetailsModule;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.tables.Table2DDatabase;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterObject2D;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.prombe.lsss.engine.grow.filter.ReasonCollector;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.gui.layer.StressLayer;
import no.torteno.prombe.lsss.histogram.HistogramLayer;
import no.torteno.prombe.lsss.layer.OverlayHost;
import no.torteno.prombe.lsss.stresstest.PromBeTestFeature;
import no.torteno.tools.ProgressListener;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.concurrent.ThreadPools;
import no.torteno.tools.db.Database;
import no.torteno.tools.db.query.TypeQuery;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.ui.Dialogs;

import org.jetbrains.annotations.Nullable;

/**
 * {@code PrombePluginExample OUT_DIR CON1_XML PING_FILE}: creates the prombe plug-in as the host does, prints its
 * registrations, opens the host database in OUT_DIR/db, points the plug-in's raw data folder at a copy of the ping
 * file, loads it with the CON1's sector grid and grows a school from the strongest sample within the grow's Sv range
 * of the middle ping with the grow's own limits (refused, with the reason), then of the first ping with limits that
 * fit it.
 */
public final class PrombePluginExample {
    private static final short NATION = 58;
    private static final short PLATFORM = 4174;
    private static final int SURVEY = 2026002;

    private PrombePluginExample() {
    }

    /**
     * What the run made: the refused grow's reasons, the grown school, the schools read back from the work files, and
     * the scatter objects, rows and cell values after the store, the second store and the delete.
     */
    public record Summary(List<String> refusedReasons, @Nullable School school, int schoolsReadBack,
            List<int[]> rows) {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: PrombePluginExample OUT_DIR CON1_XML PING_FILE");
            System.exit(2);
        }
        Summary summary = run(Path.of(args[0]), Path.of(args[1]), Path.of(args[2]));
        System.exit(summary.school() == null ? 1 : 0);
    }

    public static Summary run(Path out, Path con1, Path pingText) throws Exception {
        Path outDir = Files.createDirectories(out);
        if (System.getProperty("no.torteno.korona.home") == null) {
            System.setProperty("no.torteno.korona.home", outDir.resolve("korona").toString());
        }
        Path rawDir = Files.createDirectories(outDir.resolve("raw"));
        Path pingFile = writeSailedPings(pingText, rawDir.resolve(pingText.getFileName()));
        // The CON1's sector grid is the beam geometry of the data; the engine's CON1 parser comes with the prombe
        // datagram plug-in (created, as the engine does, behind its licence check).
        new PrombeService().createPlugin();
        SectorGrid grid = ConfigurationDatagram.read(con1, 1).parseComponents().stream()
                .filter(SectorGrid.class::isInstance).map(SectorGrid.class::cast).findFirst().orElseThrow();

        SettingsStore store = new SettingsStore();
        store.put(DirectoryKey.EXPORT_OUTPUT.name(), Optional.of(outDir.resolve("export").toString()));
        store.put(DirectoryKey.REPORT_OUTPUT.name(), Optional.of(outDir.resolve("reports").toString()));
        LsssContext context = new LsssContext(new Project(Runnable::run), new Gui(null), store,
                new UserRights(Set.of()));
        context.getProject().getDirectories().get(DirectoryType.WORK).setPath(outDir.resolve("work"));
        // The host's echosounder data: the same pings, so the echogram and the plug-in's pings meet in time.
        context.setViewer(new EchogramView(new DataFileSet(PingTextReader.read(pingFile), 0), 800, 300, 0, 100));
        Database db = CoreDatabase.open(Files.createDirectories(outDir.resolve("db")), Table2DDatabase.TABLE_CLASSES);
        context.setDatabase(db);
        context.getModel().getDatabaseModel().surveyProperty.setValue(storeSurvey(db));

        // The host's components the plug-in looks up.
        context.getComponents().register(new StorageService(context));
        PrombeApp app = createPlugin(context);
        context.addPlugin(app);
        printRegistrations(app);

        PrombeEngine engine = app.getEngine();
        PrombeDataSettings data = engine.getPreprocessingSettings();
        data.rawDirectoryChooser.setValue(Optional.of(rawDir));
        data.setUp();
        data.refresh();
        // The page follows the echogram's range on the event thread: wait until it has.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        // The phantom echogram files: a copy of the pings named after their raw file.
        Path phantomDir = Files.createDirectories(outDir.resolve("phantom"));
        Files.copy(pingFile, phantomDir.resolve(pingFile.getFileName() + ".phantom.txt"),
                StandardCopyOption.REPLACE_EXISTING);
        data.getDirectoryChoosers().get(1).setValue(Optional.of(phantomDir));
        DataFileSet pings = data.getStore().getDataStore();
        pings.addMetadata(grid);
        for (PingIndex index : pings.getPingIndices()) {
            pings.getPing(index).add(grid);
        }
        app.start();
        System.out.println("PROMBE files: " + data.getSelectedFiles().size() + ", pings: "
                + pings.getPingIndices().size() + ", beams: " + grid.getSectorCount());

        PingIndex center = pings.getPingIndices().get(pings.getPingIndices().size() / 2);
        Ping ping = pings.getPing(center);
        PingPoint seed = strongestSample(ping, engine.getGrowParameters().sv.toRange());
        // With the grow's limits as they start, the strongest sample in their Sv range (the bottom echo's -35 dB tail)
        // grows a school they refuse (mean Sv above -40 dB); with limits that fit it, the thin layer grows.
        ReasonCollector refusal = new ReasonCollector();
        School refused = grow(engine, center, seed, refusal);
        engine.getGrowParameters().minPingCount.setInt(2);
        for (var limit : List.of(engine.getGrowParameters().height, engine.getGrowParameters().volume, engine.getGrowParameters().meanSv,
                engine.getGrowParameters().compactness, engine.getGrowParameters().aspectRatio)) {
            limit.setRange(FloatInterval.of(-1e6f, 1e6f));
        }
        // The layer at 20 m (-70 to -50 dB) in the first two pings: the store keeps the schools overlapping a
        // complete interval, and the third ping begins the next one, not complete.
        engine.getGrowParameters().sv.setRange(FloatInterval.of(-70f, -50f));
        engine.getGrowParameters().maxPingsFromSeed.setInt(1);
        PingIndex first = pings.getPingIndices().getFirst();
        School school = grow(engine, first, strongestSample(pings.getPing(first), engine.getGrowParameters().sv.toRange()),
                new ReasonCollector());
        // Other pings may hold a school that the grow's own limits take: the run goes on with it.
        school = school != null ? school : refused;
        if (school == null) {
            return new Summary(refusal.getReasons(), null, 0, List.of());
        }

        // The school interpreted as herring (acoustic category 12), all of its scatter.
        school.getAttributes().set("12", "1");

        // Work files: saved into the project's work folder, then read back.
        app.getWorkFileHandler().saveWorkFiles(new ProgressMonitor(), new CancelToken());
        try (Stream<Path> files = Files.walk(outDir.resolve("work"))) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> System.out.println("work file: " + file));
        }
        app.getWorkFileHandler().loadWorkFiles(new ProgressMonitor());
        int readBack = engine.getSchoolRegistry().getSchools().size();
        System.out.println("schools read back from the work files: " + readBack);

        // The school export: JSON in the host's export folder.
        for (EngineModule module : app.getEngineModules()) {
            ((ExportTask) module).run(new CancelToken(), new ProgressMonitor());
        }
        try (Stream<Path> files = Files.walk(outDir.resolve("export"))) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> System.out.println("exported: " + file));
        }

        // The scatter database: store the grid of the complete unstored intervals of the echogram's range (intervals
        // of 0.02 nmi, the three hand-made pings), store again (nothing more), then delete.
        engine.getSettingsStore().averagingInterval.setValue(0.02f);
        engine.getDatabase().storeSchools();
        List<int[]> rows = new ArrayList<>();
        rows.add(printRows("stored", db));
        // The reports of the survey's stored scatter (the day of the hand-made pings): files in the report folder's
        // prombe/.
        app.createDatabase(new ReportContext(context, 20260504, 0, 20260504, 23595999)).generate(
                context.getModel().getDatabaseModel().surveyProperty.getValue(), outDir.resolve("reports"),
                new CancelToken(), ProgressListener.noop());
        try (Stream<Path> files = Files.walk(outDir.resolve("reports"))) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> System.out.println("report: " + file));
        }
        // The selected ping, the school and the stored grid (shown while the pointer is over Delete) over the echograms.
        engine.getPingTracker().setPosition(center);
        engine.getDatabase().getState().setDataLoaded(true);
        writeOverlays(context, app, outDir);
        writeViews(context, app, outDir);
        engine.getDatabase().storeSchools();
        rows.add(printRows("stored again", db));
        engine.getDatabase().deleteSchools();
        rows.add(printRows("deleted", db));
        // The stress test: random actions, the scatter checker after the scatter actions.
        Files.writeString(outDir.resolve("prombe-stress.txt"), runStressTest(context, 200, 7).toString());
        return new Summary(refusal.getReasons(), school, readBack, rows);
    }

    /**
     * The stress test: the test plug-in's toolbar button registers the PROMBE actions, which the host's stress test
     * runs in random order on the event thread (the scatter checker runs after the scatter actions) until it has run
     * the steps or is switched off. Prints and returns how often each action ran.
     */
    public static Map<String, Integer> runStressTest(LsssContext context, int steps, long seed) throws Exception {
        // PromBeTestFeature.supports needs features 14 and -999; the stand-in host holds no licence, so the stress
        // test begins behind that check and creates its plug-in as the service does once it has passed.
        System.out.println("Stress test begins behind its check (features 14 and -999): its plug-in is created as the service does once it has passed");
        ToolbarRegistry toolbar = new ToolbarRegistry();
        TestActionRegistry actions = new TestActionRegistry(new Random(seed));
        context.getComponents().register(toolbar);
        context.getComponents().register(actions);
        Plugin test = new PromBeTestFeature().createPlugin(context);
        context.addPlugin(test);
        test.addToggleButton();
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) toolbar.createComponents().getFirst()).doClick());
        Map<String, Integer> runs = new TreeMap<>();
        for (int i = 0; i < steps && actions.isActive(); i++) {
            SwingUtilities.invokeAndWait(() -> runs.merge(actions.runRandom().getName(), 1, Integer::sum));
            awaitTasks();
        }
        System.out.println("stress test: " + runs + (actions.isActive() ? "" : ", switched off"));
        return runs;
    }

    /**
     * Waits (10 s at most) until no task of the host's task threads runs, as a user waits for the work files an action
     * loads before the next action: a load clears the schools, and an action that read them at once raced with it.
     */
    public static void awaitTasks() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPools.TaskPool;
        for (int idle = 0, i = 0; idle < 2 && i < 2000; i++) {
            idle = pool.getActiveCount() == 0 ? idle + 1 : 0;
            Thread.sleep(5);
        }
    }

    /** Grows a school from a seed and prints it, or why none grew. */
    private static School grow(PrombeEngine engine, PingIndex center, PingPoint seed, ReasonCollector reasons) {
        School school = engine.findSchool(center, seed, reasons, new CancelToken());
        if (school == null) {
            System.out.println("no school grown from beam " + seed.channel() + ", sample " + seed.sampleIndex() + ": "
                    + reasons.getReasons());
        } else {
            System.out.println(String.format(Locale.ROOT, "school %d: pings %d, volume %.0f m3, mean Sv %.1f dB",
                    school.getId(), school.getMask().getEntries().size(), school.getParameterResult().values.volume,
                    ChannelData.toDecibels(school.getParameterResult().values.svVolAvg)));
        }
        return school;
    }

    /**
     * The host creates the plug-in through the feature service after asking it whether the licence allows the
     * feature (PrombeFeatureService.supports: feature 14). The stand-in host holds no licence, so the example
     * begins behind that check and calls createPlugin as the host does once it has passed.
     */
    static PrombeApp createPlugin(LsssContext context) {
        System.out.println("Begins behind the feature check (PROMBE, feature 14): the plug-in is created as the host does once it has passed");
        return (PrombeApp) new PrombeFeatureService().createPlugin(context);
    }

    private static void printRegistrations(PrombeApp app) {
        OverlayRegistry registry = new OverlayRegistry();
        app.registerOverlays(registry);
        for (OverlayRegistry.Module module : registry.getModules()) {
            System.out.println("module " + module.category() + " " + module.name().getName() + ": "
                    + module.description());
        }
        for (Class<?> parent : new Class<?>[] {EchogramView.class, MapModule.class, StressLayer.class}) {
            registry.getOverlays(parent).forEach(o -> System.out.println("overlay on " + parent.getSimpleName() + " "
                    + o.descriptor().name().getName()));
        }
        app.getDescriptors().forEach(d -> System.out.println("data folder " + d.name()));
        app.getEngineModules().forEach(m -> System.out.println("engine module " + m.getClass().getSimpleName()));
        System.out.println("help " + app.getHelp());
        PreprocessingTree tree = new PreprocessingTree();
        app.registerPreprocessing(tree);
        tree.getEntries().forEach(e -> System.out.println("preprocessing " + e.name().getName()));
        DataConfiguration configuration = new DataConfiguration();
        app.registerDataSettings(configuration);
        System.out.println("data pages " + configuration.getPreprocessingSettings().size() + ", preprocessors "
                + configuration.getPreprocessors().size() + ", settings " + configuration.getSettingsStores().size());
    }

    /**
     * The host's echogram with the plug-in's overlays on it (data marker, selected ping, schools, grid) and its phantom
     * echogram module with the phantom overlays, each made as the host makes them from the registrations: PNGs in
     * OUT_DIR, the phantom echogram also with its image overlay alone.
     */
    public static void writeOverlays(LsssContext context, PrombeApp app, Path outDir) throws IOException {
        OverlayRegistry registry = new OverlayRegistry();
        app.registerOverlays(registry);
        OverlayContext<PrombeApp> overlayContext = new OverlayContext<>(context, app);
        EchogramView view = context.getViewer();
        List<EchogramLayer> layers = new ArrayList<>();
        for (OverlayRegistry.Overlay<EchogramView> overlay : registry.getOverlays(EchogramView.class)) {
            layers.add((EchogramLayer) overlay.factory().apply(overlayContext, view));
            layers.getLast().install(new ListenerRegistry());
        }
        writePng(outDir.resolve("prombe-echogram-overlays.png"), view.getWidth(), view.getHeight(), layers);
        StressLayer phantom = (StressLayer) registry.getModules().stream()
                .filter(m -> m.category() == ModuleCategory.ECHOGRAM).findFirst().orElseThrow().factory()
                .apply(overlayContext);
        for (OverlayRegistry.Overlay<StressLayer> overlay : registry.getOverlays(StressLayer.class)) {
            EchogramLayer layer = (EchogramLayer) overlay.factory().apply(overlayContext, phantom);
            layer.install(new ListenerRegistry());
            phantom.addOverlay(layer);
        }
        view = phantom.getEchogramView();
        writePng(outDir.resolve("prombe-phantom-echogram.png"), view.getWidth(), view.getHeight(),
                phantom.getOverlays().subList(0, 1));
        ImageIO.write(phantom.toImage(), "png", outDir.resolve("prombe-phantom-overlays.png").toFile());
        System.out.println("overlays: " + layers.size() + " on the echogram, " + phantom.getOverlays().size()
                + " on the phantom echogram of " + view.getDataFileSet().getPingIndices().size() + " pings");
    }

    /**
     * With a display (under Xvfb): the 2D fan of the selected ping, the 3D view of the pings around it, the colour
     * bar and the interpretation table, each shown in its window as the host makes the module, kept as PNGs.
     */
    public static void writeViews(LsssContext context, PrombeApp app, Path outDir) throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            System.out.println("no display: the views are not drawn (run under xvfb-run)");
            return;
        }
        // The 3D view's colour bar is the host's PROMBE colour bar module.
        HistogramLayer colorBar = new HistogramLayer(app, new OverlayContext<>(context, app));
        context.getComponents().register(colorBar);
        System.out.println("views: 2D " + capture(new PingDisplay(app, new OverlayContext<>(context, app)),
                outDir.resolve("prombe-2d.png")) + ", 3D " + capture(new OverlayHost(app,
                new OverlayContext<>(context, app)), outDir.resolve("prombe-3d.png")) + ", colour bar "
                + capture(colorBar, outDir.resolve("prombe-colorbar.png")) + ", interpretation "
                + capture(new DetailsModule(app, new OverlayContext<>(context, app)),
                outDir.resolve("prombe-interpretation.png")) + " lit pixels");
    }

    /** Installs the module and shows it, as the host does. */
    public static void show(PanelModule module) {
        module.install(new ListenerRegistry());
        module.setShown(true);
    }

    /**
     * Shows the module's panel in a window and keeps its GL canvas (or, without one, the panel) as a PNG; returns the
     * pixels unlike the background (the top left corner's colour).
     */
    public static int capture(PanelModule module, Path png) throws Exception {
        return capture(module, png, false, () -> null);
    }

    /**
     * {@link #capture(PanelModule, Path)}, of the whole panel when asked (a GL canvas beside other views), after a
     * step done on the shown panel (such as a zoom).
     */
    public static int capture(PanelModule module, Path png, boolean wholePanel, Callable<?> step) throws Exception {
        if (!module.isShown()) {
            show(module);
        }
        JFrame[] frame = new JFrame[1];
        Dialogs.invokeAndWait(() -> {
            frame[0] = new JFrame(module.getClass().getSimpleName());
            frame[0].add(module.getPanels().getComponent());
            frame[0].setSize(600, 500);
            frame[0].setVisible(true);
        });
        Thread.sleep(2000);
        step.call();
        Thread.sleep(500);
        Rectangle[] bounds = new Rectangle[1];
        Dialogs.invokeAndWait(() -> {
            JComponent canvas = findCanvas(frame[0].getContentPane());
            JComponent shown = canvas != null && !wholePanel ? canvas : module.getPanels().getComponent();
            bounds[0] = new Rectangle(shown.getLocationOnScreen(), shown.getSize());
        });
        BufferedImage image = new Robot().createScreenCapture(bounds[0]);
        Dialogs.invokeAndWait(() -> frame[0].dispose());
        ImageIO.write(image, "png", png.toFile());
        int lit = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) != image.getRGB(0, 0)) {
                    lit++;
                }
            }
        }
        return lit;
    }

    private static JComponent findCanvas(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof GLJPanel panel) {
                return panel;
            }
            if (child instanceof Container inner && findCanvas(inner) instanceof JComponent found) {
                return found;
            }
        }
        return null;
    }

    /** The layers painted in turn on white. */
    private static void writePng(Path png, int width, int height, List<EchogramLayer> layers) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        layers.forEach(layer -> layer.paint(g));
        g.dispose();
        ImageIO.write(image, "png", png.toFile());
    }

    /** The sample with the highest Sv (dB) of the ping's beams within the grow's Sv range. */
    public static PingPoint strongestSample(Ping ping, FloatInterval svRange) {
        int bestChannel = 1;
        int bestSample = 0;
        float best = Float.NEGATIVE_INFINITY;
        for (var channel : ping.getRecords()) {
            float[] values = channel.getDecibelValues();
            for (int i = 0; i < values.length; i++) {
                if (values[i] > best && values[i] >= svRange.lo && values[i] <= svRange.hi) {
                    best = values[i];
                    bestChannel = channel.getChannel();
                    bestSample = i;
                }
            }
        }
        return new PingPoint(bestChannel, bestSample);
    }

    /**
     * A copy of the ping file whose pings were sailed by hand: 0.01 nautical miles apart northward from 60N 5E (the
     * volume and scatter of a school count the sailed distance).
     */
    private static Path writeSailedPings(Path from, Path to) throws IOException {
        List<String> times = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(from)) {
            if (line.isBlank() || line.startsWith("#")) {
                lines.add(line);
                continue;
            }
            String time = line.substring(0, line.indexOf(' '));
            if (!times.contains(time)) {
                times.add(time);
            }
            int ping = times.indexOf(time);
            lines.add(line + String.format(Locale.ROOT, " position %.6f 5.0 distance %.2f", 60 + ping * 0.01 / 60,
                    ping * 0.01));
        }
        return Files.write(to, lines);
    }

    private static int[] printRows(String title, Database db) {
        int[] rows = {db.list(new TypeQuery<>(ScatterObject2D.class)).size(),
                db.list(new TypeQuery<>(Scatter2D.class)).size(), db.list(new TypeQuery<>(ScatterData2D.class)).size()};
        System.out.println(title + ": " + rows[0] + " scatter objects, " + rows[1] + " scatter rows, " + rows[2]
                + " cell values");
        return rows;
    }

    private static Survey storeSurvey(Database db) {
        Nation nation = new Nation(NATION, "Norway");
        Platform platform = new Platform(PLATFORM, "Research vessel", nation);
        Survey survey = new Survey(new SurveyPK(NATION, PLATFORM, SURVEY), "Example survey", platform);
        db.getSessionRunner().run(session -> {
            session.save(nation);
            session.save(platform);
            session.save(survey);
            session.save(new AcousticCategory(new AcousticCategoryPK(NATION, PLATFORM, 12), "Herring"));
        });
        return survey;
    }
}
