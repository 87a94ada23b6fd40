// Example of the promus desktop plug-in (049_lsss) in the desktop host: it does the host's part and no more.
package stubs;

import static stubs.ProfosPluginExample.find;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.awt.Component;
import java.awt.Container;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.server.RestServer;
import no.torteno.promus.lsss.f.PromusResourceService;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.util.PingUtils;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.selection.SelectionRequest;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.database.CoreDatabase;
import no.torteno.lsss.database.tables.hibernate.Nation;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Platform;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.tables.hibernate.SurveyPK;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.lsss.gui.ModuleCategory;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.storage.StorageService;
import no.torteno.promus.echo.PromusService;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.phantom.PhantomBeamSettings;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.prombe.lsss.engine.grow.PingPoint;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.graphics.scene.SceneView;
import no.torteno.promus.lsss.browser.clipping.PingView;
import no.torteno.promus.lsss.browser.slice.SliceView;
import no.torteno.promus.lsss.clipping.ClippingController;
import no.torteno.promus.lsss.ui.overlay.OverlayController;
import no.torteno.promus.ping.PromusViewer;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.promus.lsss.PromusFeature;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.browser.echogram.PhantomEchogram;
import no.torteno.promus.lsss.browser.echogram.layers.DepthLimitTool;
import no.torteno.promus.lsss.c.a.a.render.SchoolGridCache;
import no.torteno.promus.lsss.config.PromusDataConf;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.database.tables.PromusDatabase;
import no.torteno.promus.lsss.grow.GrowthSession;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.promus.lsss.grow.PingSchool;
import no.torteno.promus.lsss.grow.School;
import no.torteno.promus.lsss.school.NtDate;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.lsss.overlay.SeekLayer;
import no.torteno.promus.lsss.school.GrowParameters;
import no.torteno.promus.lsss.school.SchoolMask;
import no.torteno.promus.lsss.tools.grow.GrowTool;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.db.Database;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.progress.ProgressMonitor;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.selection.SelectionMode;

/**
 * {@code PromusPluginExample OUT_DIR CON1_XML PING_FILE}: creates the promus plug-in as the host does, prints its
 * registrations, sets its folders (work, export, reports under OUT_DIR), opens the host database in OUT_DIR/db,
 * loads the pings (with the CON1 as their set-up) through its data page and grows a school from a seed at the
 * hand-made school (first ping, beam index 33, sample 13): once with the grow's own criteria (at least 7 pings: a
 * warning) and once with 1 ping or more.
 */
public final class PromusPluginExample {
    private static final short NATION = 58;
    private static final short PLATFORM = 4174;
    private static final int SURVEY = 2026003;

    private PromusPluginExample() {
    }

    /** What a grow gave: the school (null when none grew), its pings, samples, volume, mean Sv and warnings. */
    public record Grown(School school, int pings, int samples, double volume, double meanSv, String report,
            boolean warned) {
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("Usage: PromusPluginExample OUT_DIR CON1_XML PING_FILE");
            System.exit(2);
        }
        List<Grown> grown = run(Path.of(args[0]), Path.of(args[1]), Path.of(args[2]));
        System.exit(grown.getLast().school() == null ? 1 : 0);
    }

    /** The plug-in in the host as {@link #open} leaves it: what each job step works on. */
    public record Session(Path outDir, LsssContext context, PromusPlugin plugin, PromusEngine engine, GrowTool tool,
            DataFileSet pings) {
    }

    public static List<Grown> run(Path out, Path con1, Path pingText) throws Exception {
        Session session = open(out, con1, pingText);
        List<Grown> grown = growSeed(session);
        saveWorkFiles(session);
        views3d(session);
        panels(session);
        rest(session);
        preprocess(session);
        numericalView(session);
        colourBar(session);
        storeRange(session);
        reports(session, con1.resolveSibling("report-settings.json"));
        exportSchools(session);
        // The overlays after the store: the database marker and the stored masking show what it stored.
        echogramOverlays(session);
        mapOverlays(session);
        phantom(session, con1.resolveSibling("transducer.xml"));
        deleteRange(session);
        storeOutside(session);
        edit(session);
        reloadWorkFiles(session);
        growAll(session);
        lasso(session);
        // The stress test last, below the steps: its random actions change what they work on.
        stress(session, 100);
        return grown;
    }

    /**
     * Creates the plug-in in the host stand-in (behind the feature check), opens H2 in OUT_DIR/db and loads the pings
     * through the plug-in's data page. The host asks no questions in a dialog: the example answers none.
     */
    public static Session open(Path out, Path con1, Path pingText) throws Exception {
        Path outDir = Files.createDirectories(out);
        if (System.getProperty("no.torteno.korona.home") == null) {
            System.setProperty("no.torteno.korona.home", outDir.resolve("korona").toString());
        }
        Path rawDir = Files.createDirectories(outDir.resolve("raw"));
        Files.copy(pingText, rawDir.resolve(pingText.getFileName()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The CON1 (the beam geometry of the pings) is parsed by the engine's promus datagram plug-in, created as the
        // engine does behind its licence check.
        new PromusService().createPlugin();
        ConfigurationDatagram configuration = ConfigurationDatagram.read(con1, 0);
        List<Object> components = new ArrayList<>(List.of(configuration));
        components.addAll(configuration.parseComponents());
        components.add(rawFile(pingText, components));
        Setup setup = new Setup(List.of(), components);

        SettingsStore store = new SettingsStore();
        store.put(DirectoryKey.EXPORT_OUTPUT.name(), Optional.of(outDir.resolve("export").toString()));
        store.put(DirectoryKey.REPORT_OUTPUT.name(), Optional.of(outDir.resolve("reports").toString()));
        LsssContext context = new LsssContext(new Project(Runnable::run), new Gui(null), store,
                new UserRights(Set.of()));
        context.setInteractive(false);
        context.getProject().getDirectories().get(DirectoryType.WORK).setPath(outDir.resolve("work"));
        context.setViewer(new EchogramView(new DataFileSet(PingTextReader.read(pingText), 0), 800, 300, 0, 100));
        Database db = CoreDatabase.open(Files.createDirectories(outDir.resolve("db")), PromusDatabase.tableClasses);
        context.setDatabase(db);
        context.getModel().getDatabaseModel().surveyProperty.setValue(storeSurvey(db));

        // The host's components the plug-in looks up.
        context.getComponents().register(new StorageService(context));
        PromusPlugin plugin = createPlugin(context);
        context.addPlugin(plugin);
        printRegistrations(plugin);

        PromusEngine engine = plugin.getEngine();
        PromusDataConf data = engine.getStore();
        data.rawDirectory.setValue(Optional.of(rawDir));
        data.setUp();
        // The pings of each load carry the CON1 as their set-up, as the engine's reader gives them.
        data.getBridge().setSetup(setup);
        data.refresh();
        SwingUtilities.invokeAndWait(() -> { });
        DataContext loaded = data.getDataContext();
        DataFileSet pings = loaded.getPings();
        // The pings carry their CON1 as their set-up, as the engine's reader gives them.
        for (PingIndex index : pings.getPingIndices()) {
            pings.getPing(index).setSetup(setup);
        }
        loaded.getSetup().getComponents().clear();
        loaded.getSetup().getComponents().addAll(components);
        plugin.start();
        System.out.println("PROMUS files: " + data.getSelectedFiles().size() + ", pings: "
                + pings.getPingIndices().size());

        return new Session(outDir, context, plugin, engine, context.getComponents().get(GrowTool.class), pings);
    }

    /** Grow: a school from a seed at the hand-made school (first ping, beam index 33, sample 13). */
    public static List<Grown> growSeed(Session session) throws InterruptedException {
        PromusEngine engine = session.engine();
        GrowTool tool = session.tool();
        PingIndex first = session.pings().getPingIndices().getFirst();
        List<Grown> grown = new ArrayList<>();
        // The grow's own criteria: at least 7 pings, which the three hand-made pings can't give.
        grown.add(grow(engine, tool, first, 33, 13, null));
        // Criteria that fit the hand-made school: 1 ping or more.
        grown.add(grow(engine, tool, first, 33, 13, 1f));
        return grown;
    }

    /** Work files: saved into the project's work folder. */
    public static void saveWorkFiles(Session session) throws Exception {
        Path outDir = session.outDir();
        session.plugin().getWorkFileHandler().saveWorkFiles(new ProgressMonitor(), new CancelToken());
        try (Stream<Path> files = Files.walk(outDir.resolve("work"))) {
            files.filter(Files::isRegularFile).sorted().forEach(file -> System.out.println("work file: " + file));
        }
    }

    /** Grows a school from the seed (ping, beam index, sample) as the grow tool does, waits for it and prints it. */
    static Grown grow(PromusEngine engine, GrowTool tool, PingIndex ping, int beam, int sample, Float minPings)
            throws InterruptedException {
        engine.getSchools().removeAllSchools();
        GrowParameters seed = new GrowParameters(tool.getGrowPoint());
        seed.ntDate.setValue(ping.getNtDate());
        seed.channelNo.setInt(beam);
        seed.sampleIndex.setInt(sample);
        // The hand-made school is 2 fans wide and 4 samples high: no smoothing over neighbouring fans, no erosion.
        seed.doSmoothing.setValue(false);
        seed.erodeDilateFilterWidth.setInt(1);
        if (minPings != null) {
            seed.numPings.minimum.setFloat(minPings);
        }
        DataContext dataContext = engine.getDepthEngine().getSession().getDataContext();
        School school = new PingSchool(tool.getApp(), engine.getSchools().getSchoolAspects(), dataContext,
                engine.getPingRangeController().getExporter(), seed, new SchoolMask(dataContext).sampleAt(ping.getNtDate()));
        tool.addSchool(school, false);
        for (int i = 0; i < 600 && !school.isCompleted()
                && engine.getSchools().getSchools().contains(school); i++) {
            Thread.sleep(50);
        }
        String report = school.getGrowReport() == null ? "" : school.getGrowReport().describe().strip();
        boolean warned = school.getGrowReport() != null && school.getGrowReport().hasWarningMessages();
        if (!engine.getSchools().getSchools().contains(school)) {
            System.out.println("no school grown from beam " + beam + ", sample " + sample + ": " + report);
            return new Grown(null, 0, 0, 0, 0, report, warned);
        }
        int samples = school.getDataSet().getPings().stream().mapToInt(p -> p.totalSampleCount()).sum();
        Grown result = new Grown(school, school.getDataSet().getPingCount(), samples, school.getAbundance(),
                school.getIntensity(), report, warned);
        System.out.println(String.format(Locale.ROOT, "school %s: pings %d, samples %d, volume %.0f m3, mean Sv %.1f dB",
                school.describeShort(true), result.pings(), samples, result.volume(), result.meanSv())
                + (report.isEmpty() ? "" : ", report: " + report));
        aspects(school).forEach((name, values) -> System.out.println("  " + name + ": " + values));
        return result;
    }

    /**
     * A grown school's aspects: its whole-school pages (morphology, nuclei, holes, distribution, movement) and the
     * position page of its first ping, each with the values it computed.
     */
    public static Map<String, String> aspects(School school) {
        List<no.torteno.promus.lsss.c.a.render.ComponentNode> pages = new ArrayList<>(
                school.getDataSource().getPages());
        school.getEntries().firstEntry().getValue().getPages().stream()
                .filter(page -> page.getLabel().getName().equals("Position")).forEach(pages::add);
        Map<String, String> aspects = new LinkedHashMap<>();
        for (no.torteno.promus.lsss.c.a.render.ComponentNode page : pages) {
            aspects.put(page.getLabel().getName(), String.join(", ", page.getChildren().stream()
                    .filter(value -> value.isValid() && !value.getFormattedValue().isEmpty())
                    .map(value -> value.getKey() + " " + value.getFormattedValue()).toList()));
        }
        return aspects;
    }

    /**
     * Store: the schools grown so far and the scatter of the pings the echogram shows go into the database as the
     * store button does; prints and gives the rows per table.
     */
    public static Map<String, Long> storeRange(Session session) {
        // The host's averaging unit: the hand-made pings hold no sailed distance, so an interval is a ping.
        session.context().getAveraging().unit.setValue(no.torteno.korona.data.ping.PingMapping.PINGS);
        // A school with no acoustic category gets Herring (12), as the store panel's one selected category button does.
        for (School school : session.engine().getSchools().getSchools()) {
            if (school.getFirstCorrection().getCategories().isEmpty()) {
                school.getFirstCorrection().setCategory(12);
            }
        }
        session.engine().getPingRangeController().store();
        return printRows("stored", session);
    }

    /** Delete: the range the echogram shows, as the delete button does; prints and gives the rows per table. */
    public static Map<String, Long> deleteRange(Session session) {
        session.engine().getPingRangeController().regrowCurrent();
        return printRows("after delete", session);
    }

    /**
     * Schools outside the loaded data: the school reaches past the first ping's samples (as one from a work file
     * grown on longer pings does); the store lists it to the user (the host's messages), then the range is deleted.
     * None when the seed grows no school.
     */
    public static List<String> storeOutside(Session session) throws InterruptedException {
        School school = grow(session.engine(), session.tool(), session.pings().getPingIndices().getFirst(), 33, 13, 1f)
                .school();
        if (school == null) {
            System.out.println("store outside the loaded data: no school grown at the seed");
            return List.of();
        }
        school.getDataSet().getPings().getFirst().activeChannels().firstEntry().getValue().addRange(1000, 1004);
        int shown = session.context().getMessages().size();
        storeRange(session);
        List<String> listed = List.copyOf(session.context().getMessages().subList(shown,
                session.context().getMessages().size()));
        listed.forEach(message -> System.out.println("store message: " + message));
        deleteRange(session);
        return listed;
    }

    /**
     * Reports: the report settings (JSON: the numbers of the reports picked; a hand-made one) go into the report
     * output's promus folder, where the plug-in's reports read them; the host's report engine has each plug-in's
     * report provider clear its old reports and write the current survey's there. Gives the reports written.
     */
    public static List<String> reports(Session session, Path settings) throws IOException {
        Path output = session.context().getDirectory(DirectoryKey.REPORT_OUTPUT);
        Path folder = Files.createDirectories(output.resolve("promus"));
        Files.copy(settings, folder.resolve("scratch_PromusReportSettings"),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Survey survey = session.context().getModel().getDatabaseModel().getSurvey();
        for (no.torteno.lsss.database.ReportProvider provider
                : new no.torteno.lsss.database.reports.ReportEngine(session.context()).getPluginReportManagers()) {
            provider.cleanOutput(output);
            provider.generate(survey, output, new CancelToken(), no.torteno.tools.ProgressListener.noop());
        }
        List<String> written = new ArrayList<>();
        if (Files.isDirectory(folder)) {
            try (Stream<Path> files = Files.list(folder)) {
                files.map(file -> file.getFileName().toString()).filter(name -> name.startsWith("Promus")).sorted()
                        .forEach(written::add);
            }
        }
        System.out.println("reports in " + folder + ": " + written);
        return written;
    }

    /**
     * School export: the plug-in's school export (an engine module the host runs) writes the schools of the range the
     * echogram shows (allPingParameters, perPingParameters, the data file groups) into the host's export folder.
     * Gives the files written.
     */
    public static List<Path> exportSchools(Session session) throws IOException {
        for (no.torteno.lsss.core.engine.EngineModule module : session.plugin().getEngineModules()) {
            if (module instanceof no.torteno.promus.lsss.ui.summary.SchoolExportAction export) {
                export.run(new CancelToken(), new ProgressMonitor());
            }
        }
        List<Path> written;
        try (Stream<Path> files = Files.list(session.context().getDirectory(DirectoryKey.EXPORT_OUTPUT))) {
            written = files.sorted().toList();
        }
        written.forEach(file -> System.out.println("export: " + file));
        return written;
    }

    private static Map<String, Long> printRows(String title, Session session) {
        Map<String, Long> rows = new LinkedHashMap<>();
        List<Class<?>> tables = new ArrayList<>(List.of(Observation.class));
        tables.addAll(PromusDatabase.tableClasses);
        for (Class<?> table : tables) {
            rows.put(table.getSimpleName(), session.context().getDatabase().getSessionRunner().query(s -> (Long) s
                    .createQuery("select count(*) from " + table.getName()).uniqueResult()));
        }
        System.out.println(title + ": " + rows);
        return rows;
    }

    /** What an overlay step drew: its PNG and the layers made from the plug-in's registrations. */
    public record Drawn(Path png, List<?> layers) {
    }

    /**
     * Echogram overlays: the host's echogram with the plug-in's overlays (data and database markers, grid, selected
     * ping, school marker), each made from its registration as the host does, on OUT/views/echogram-overlays.png.
     */
    public static Drawn echogramOverlays(Session session) throws Exception {
        awaitRendered(session);
        OverlayRegistry registry = new OverlayRegistry();
        session.plugin().registerOverlays(registry);
        OverlayContext<PromusPlugin> overlayContext = new OverlayContext<>(session.context(), session.plugin());
        EchogramView view = session.context().getViewer();
        List<EchogramLayer> layers = new ArrayList<>();
        for (OverlayRegistry.Overlay<EchogramView> overlay : registry.getOverlays(EchogramView.class)) {
            layers.add((EchogramLayer) overlay.factory().apply(overlayContext, view));
            layers.getLast().install(new ListenerRegistry());
        }
        // The grid to be stored shows while the mouse is over the Store button of the interpretation module (averaged
        // by ping: the hand-made pings hold no sailed distance).
        session.context().getAveraging().unit.setValue(no.torteno.korona.data.ping.PingMapping.PINGS);
        AbstractButton[] store = new AbstractButton[1];
        SwingUtilities.invokeAndWait(() -> {
            PanelModule interpretation = (PanelModule) registry.getModules().stream()
                    .filter(m -> m.name().getName().equals("PromusSchoolAnalysisModule")).findFirst().orElseThrow()
                    .factory().apply(overlayContext);
            interpretation.install(new ListenerRegistry());
            store[0] = find(interpretation.getPanels().getComponent(), AbstractButton.class,
                    b -> "Store".equals(b.getText()));
            hover(store[0], MouseEvent.MOUSE_ENTERED);
        });
        Path png = writePng(session, "echogram-overlays.png", view.getWidth(), view.getHeight(),
                g -> layers.forEach(layer -> layer.paint(g)));
        SwingUtilities.invokeAndWait(() -> hover(store[0], MouseEvent.MOUSE_EXITED));
        return new Drawn(png, layers);
    }

    private static void hover(AbstractButton button, int id) {
        for (MouseListener listener : button.getMouseListeners()) {
            MouseEvent event = new MouseEvent(button, id, 0, 0, 1, 1, 0, false);
            if (id == MouseEvent.MOUSE_ENTERED) {
                listener.mouseEntered(event);
            } else {
                listener.mouseExited(event);
            }
        }
    }

    /** What the map overlay step drew, and the ping a click near the last ping's position selected. */
    public record Mapped(Path png, List<BaseLayer> layers, PingIndex nearest, PingIndex selected) {
    }

    /**
     * Map overlays: the host's map around the pings' positions with the plug-in's map overlays (survey line, ping
     * fan, position, schools, clusters) made from its registrations, on OUT/views/map-overlays.png; then a click a
     * few pixels beside the last ping selects the nearest ping, as the survey line's click does.
     */
    public static Mapped mapOverlays(Session session) throws IOException, InterruptedException {
        awaitRendered(session);
        OverlayRegistry registry = new OverlayRegistry();
        session.plugin().registerOverlays(registry);
        OverlayContext<PromusPlugin> overlayContext = new OverlayContext<>(session.context(), session.plugin());
        Rectangle2D track = null;
        for (PingIndex ping : session.pings().getPingIndices()) {
            if (ping.getGeographicalPosition() != null) {
                Point2D point = ping.getGeographicalPosition().toPoint2D();
                track = track == null ? new Rectangle2D.Double(point.getX(), point.getY(), 0, 0) : track;
                track.add(point);
            }
        }
        // The map shows the track with a margin of 0.001 degrees around it.
        MapModule map = new MapModule(new Rectangle2D.Double(track.getX() - 0.001, track.getY() - 0.001,
                track.getWidth() + 0.002, track.getHeight() + 0.002), 600, 600);
        List<BaseLayer> layers = new ArrayList<>();
        for (OverlayRegistry.Overlay<MapModule> overlay : registry.getOverlays(MapModule.class)) {
            layers.add((BaseLayer) overlay.factory().apply(overlayContext, map));
            layers.getLast().install();
        }
        Path png = writePng(session, "map-overlays.png", 600, 600, g -> {
            layers.forEach(layer -> layer.paint(g));
            layers.forEach(layer -> layer.paintLabels(g));
        });
        PingIndex nearest = session.pings().getPingIndices().getLast();
        Point2D at = map.getProjection().toScreen(nearest.getGeographicalPosition());
        map.findLayer(SeekLayer.class).handleClick(new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0,
                (int) at.getX() + 3, (int) at.getY() - 2, 1, false));
        PingIndex selected = session.engine().getCursor().getCurrentValue();
        System.out.println("map click beside " + nearest + " selected " + selected);
        return new Mapped(png, layers, nearest, selected);
    }

    /** What the phantom echogram step drew, and the growing depth limits at the last ping before and after the drag. */
    public record PhantomShown(Path png, PhantomEchogram module, FloatInterval limitsBefore,
            FloatInterval limitsAfter) {
    }

    /**
     * Phantom echogram: the engine's phantom beam (two beams in the vertical plane, as in the engine example's README
     * command; its transducer file) over the raw pings, written as the raw file's phantom echogram file
     * (OUT/phantom/pings.phantom.txt) that the data page's phantom folder finds; the plug-in's phantom echogram module
     * with its overlays (depth limits, stored masking, exclusion, school marker, selected ping...) made from its
     * registrations as the host does, on
     * OUT/views/phantom-echogram.png, with the second ping excluded while it is drawn. Then the upper depth limit is
     * dragged with the mouse on the depth limit overlay from where it is at the first ping to 5 m deeper at the last.
     */
    public static PhantomShown phantom(Session session, Path transducer) throws Exception {
        PromusDataConf data = session.engine().getStore();
        Path raw = data.getSelectedFiles().getFirst();
        ModuleContainer container = new ModuleContainer();
        List<Ping> pings = PingTextReader.read(raw);
        Setup setup = session.pings().getPing(session.pings().getPingIndices().getFirst()).getSetup();
        pings.forEach(ping -> ping.setSetup(setup));
        DataContext pingContext = DataContext.of(pings);
        pingContext.getSetup().getComponents().addAll(setup.getComponents());
        container.setCurrentFile(raw, pingContext);
        container.setOutputDirectory(session.outDir());
        container.setInputFile(PromusTransducerSetup.transducerInfo, transducer);
        PhantomBeamSettings beams = new PhantomBeamSettings();
        beams.numBeams.setInt(2);
        beams.verticalPlaneAngle.setFloat(270f);
        beams.startDepth.setFloat(-20f);
        beams.innerDistance.setFloat(10f);
        beams.outerDistance.setFloat(20f);
        container.add(beams);
        Path phantomDir = Files.createDirectories(session.outDir().resolve("phantom"));
        PingTextReader.write(phantomDir.resolve("pings.phantom.txt"), container.run(pings));
        data.getDirectories().get(1).setValue(Optional.of(phantomDir));

        OverlayRegistry registry = new OverlayRegistry();
        session.plugin().registerOverlays(registry);
        OverlayContext<PromusPlugin> overlayContext = new OverlayContext<>(session.context(), session.plugin());
        PhantomEchogram module = (PhantomEchogram) registry.getModules().stream()
                .filter(m -> m.category() == ModuleCategory.ECHOGRAM).findFirst().orElseThrow().factory()
                .apply(overlayContext);
        module.install(new ListenerRegistry());
        for (OverlayRegistry.Overlay<PhantomEchogram> overlay : registry.getOverlays(PhantomEchogram.class)) {
            EchogramLayer layer = (EchogramLayer) overlay.factory().apply(overlayContext, module);
            layer.install(new ListenerRegistry());
            module.addOverlay(layer);
        }
        long excluded = session.pings().getPingIndices().get(1).getPingNumber();
        session.engine().getDataFileLabels().excludePingAt(excluded);
        BufferedImage image = module.toImage();
        session.engine().getDataFileLabels().includePingAt(excluded);
        Path png = Files.createDirectories(session.outDir().resolve("views")).resolve("phantom-echogram.png");
        ImageIO.write(image, "png", png.toFile());

        DepthLimits limits = session.engine().getDepthEngine().getDepthLimits();
        PingIndex last = session.pings().getPingIndices().getLast();
        FloatInterval before = limits.rangeAt(last);
        EchogramView view = module.getEchogramView();
        DepthLimitTool tool = (DepthLimitTool) module.getOverlays().stream().filter(DepthLimitTool.class::isInstance)
                .findFirst().orElseThrow();
        int y = Math.round(view.toY(before.lo));
        tool.onPress(mouse(MouseEvent.MOUSE_PRESSED, 0, y));
        tool.onDrag(mouse(MouseEvent.MOUSE_DRAGGED, view.getWidth(), Math.round(view.toY(before.lo + 5))));
        tool.onRelease(mouse(MouseEvent.MOUSE_RELEASED, view.getWidth(), Math.round(view.toY(before.lo + 5))));
        FloatInterval after = limits.rangeAt(last);
        System.out.println("phantom echogram: " + view.getDataFileSet().getPingIndices().size() + " phantom pings, "
                + module.getOverlays().size() + " overlays -> " + png + "; upper depth limit dragged: " + before
                + " -> " + after);
        return new PhantomShown(png, module, before, after);
    }

    private static MouseEvent mouse(int id, int x, int y) {
        return new MouseEvent(new JPanel(), id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false);
    }

    /** Waits (up to 30 s a school) until each school's grid is rendered: its box and outline are known then. */
    static void awaitRendered(Session session) throws InterruptedException {
        for (School school : session.engine().getSchools().getSchools()) {
            SchoolGridCache grid = school.getDataSource().get(SchoolGridCache.class);
            for (int i = 0; i < 600 && grid != null && !grid.isValid(); i++) {
                Thread.sleep(50);
            }
        }
    }

    /** Paints on white and writes the PNG into OUT/views. */
    static Path writePng(Session session, String name, int width, int height, Consumer<Graphics2D> painting)
            throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        painting.accept(g);
        g.dispose();
        Path png = Files.createDirectories(session.outDir().resolve("views")).resolve(name);
        ImageIO.write(image, "png", png.toFile());
        System.out.println("view: " + png);
        return png;
    }

    /**
     * Settings, preprocessing: the chain the plug-in's module setup names (here the engine's temporal spike filter,
     * written where the setup's editor stores it) runs from the data page's raw folder to its processed folder
     * (OUT/processed), started as the plug-in's "Start PROMUS preprocessing" action does. Gives the files written.
     */
    public static List<Path> preprocess(Session session) throws Exception {
        Path setup = new no.torteno.promus.config.PromusModuleConfig().getSetupFile();
        Files.createDirectories(setup.getParent());
        Files.writeString(setup, "<ComputationSetup>\n"
                + "  <module class=\"no.torteno.promus.noise.TemporalSpikeFilter\" SpikeThreshold=\"-38\"/>\n"
                + "</ComputationSetup>\n");
        Path processed = session.outDir().resolve("processed");
        session.engine().getStore().processedDirectory.setValue(Optional.of(processed));
        SwingUtilities.invokeAndWait(() -> session.engine().getActions().startPreprocessingAction.perform());
        List<Path> written;
        try (Stream<Path> files = Files.list(processed)) {
            written = files.sorted().toList();
        }
        written.forEach(file -> System.out.println("processed: " + file));
        return written;
    }

    /**
     * Stress: the test plug-in's toolbar button registers the PROMUS actions, which the host's stress test runs in
     * random order on the event thread (the scatter checker runs after the store and delete actions; it checks only
     * with -ea) until it has run the steps or is switched off. Prints and returns how often each action ran.
     */
    public static Map<String, Integer> stress(Session session, int steps) throws Exception {
        LsssContext context = session.context();
        // PromusTestFeature.supports needs features 10 and -999; the stand-in host holds no licence, so the stress
        // test begins behind that check and creates its plug-in as the service does once it has passed.
        System.out.println("Stress test begins behind its check (features 10 and -999): its plug-in is created as the service does once it has passed");
        no.torteno.lsss.ui.tools.ToolbarRegistry toolbar = new no.torteno.lsss.ui.tools.ToolbarRegistry();
        no.torteno.lsss.ui.tools.TestActionRegistry actions =
                new no.torteno.lsss.ui.tools.TestActionRegistry(new java.util.Random(7));
        context.getComponents().register(toolbar);
        context.getComponents().register(actions);
        no.torteno.lsss.plugins.Plugin test = new no.torteno.promus.lsss.stress.PromusTestFeature().createPlugin(context);
        context.addPlugin(test);
        test.addToggleButton();
        SwingUtilities.invokeAndWait(
                () -> ((javax.swing.AbstractButton) toolbar.createComponents().getFirst()).doClick());
        Map<String, Integer> runs = new java.util.TreeMap<>();
        for (int i = 0; i < steps && actions.isActive(); i++) {
            SwingUtilities.invokeAndWait(() -> runs.merge(actions.runRandom().getName(), 1, Integer::sum));
        }
        System.out.println("stress test: " + runs + (actions.isActive() ? "" : ", switched off"));
        return runs;
    }

    /** What the edit job left: the schools after each edit, and whether the stored group stayed. */
    public record Edited(int selected, int grouped, int ungrouped, int afterDelete, boolean ungroupRefused,
            boolean deleteRefused) {
    }

    /**
     * Edit: two schools grown in the hand-made school (fan 17, channels 33-34, and fan 18, channels 35-36) are
     * selected as a region drawn on the echogram asks, grouped and ungrouped by the grow tool, one deleted by the
     * plug-in's delete action. Then both are grouped and stored: the grow tool refuses to ungroup the stored group
     * and the delete action is disabled for it. (The lasso on samples: {@link #lasso}.) Null when the seed grows none.
     */
    public static Edited edit(Session session) throws Exception {
        PromusEngine engine = session.engine();
        GrowTool tool = session.tool();
        GrowthSession schools = engine.getSchools();
        no.torteno.lsss.gui.actions.Action delete = engine.getActions().deleteSchoolsAction;
        PingIndex first = session.pings().getPingIndices().getFirst();
        // Fan 17's part as the example grows; the grow point then follows its parameters.
        tool.getGrowPoint().horizontalFan.maximum.setFloat(17);
        School upper = grow(engine, tool, first, 33, 13, 1f).school();
        if (upper == null) {
            System.out.println("edit: no school grown at the seed");
            tool.getGrowPoint().horizontalFan.maximum.setFloat(20);
            return null;
        }
        growFan18(session);
        // A region drawn over the echogram's pings selects the schools in it.
        session.context().getViewer().getSelectionRequests()
                .fire(new SelectionRequest((extent, source) -> !extent.isEmpty(), SelectionMode.REPLACE));
        int selected = schools.getSelectedSchools().size();
        tool.mergeSelected();
        awaitSchools(schools, 1);
        int grouped = schools.getCurrentSchool() == null ? 0 : schools.getCurrentSchool().getChildren().size();
        tool.ungroupSelected();
        int ungrouped = schools.getSchools().size();
        // The host's menu performs the delete action while it is enabled.
        schools.select(schools.getSchools().stream().filter(s -> !s.equals(upper)).findFirst().orElse(null));
        if (delete.isEnabled()) {
            delete.perform();
        }
        int afterDelete = schools.getSchools().size();
        System.out.println("edit: selected " + selected + ", grouped " + grouped + ", ungrouped " + ungrouped
                + ", after delete " + afterDelete);

        // Fan 18's part again, both grouped and stored as the store button does (after the delete button, as a range
        // an earlier step stored is not stored again).
        growFan18(session);
        schools.select(schools.getSchools());
        tool.mergeSelected();
        awaitSchools(schools, 1);
        School group = schools.getCurrentSchool();
        deleteRange(session);
        storeRange(session);
        // The user selects the stored group again, then asks to ungroup it and to delete it.
        schools.select((School) null);
        schools.select(group);
        tool.ungroupSelected();
        boolean ungroupRefused = schools.getSchools().equals(List.of(group)) && group.getChildren().size() == 2;
        boolean deleteRefused = !delete.isEnabled();
        if (delete.isEnabled()) {
            delete.perform();
        }
        deleteRefused &= schools.getSchools().contains(group);
        System.out.println("edit: stored group " + group.describeShort(true) + " (in the database: "
                + group.isInDatabase() + "): ungroup " + (ungroupRefused ? "refused" : "done") + ", delete "
                + (deleteRefused ? "refused (the delete action is disabled)" : "done"));
        // Later grows take all fans again.
        tool.getGrowPoint().horizontalFan.minimum.setFloat(1);
        tool.getGrowPoint().horizontalFan.maximum.setFloat(20);
        return new Edited(selected, grouped, ungrouped, afterDelete, ungroupRefused, deleteRefused);
    }

    /** Fan 18's part of the hand-made school as the grow button grows it: at the selected ping and the picked sample. */
    private static void growFan18(Session session) throws InterruptedException {
        PromusEngine engine = session.engine();
        GrowParameters growPoint = session.tool().getGrowPoint();
        growPoint.horizontalFan.minimum.setFloat(18);
        growPoint.horizontalFan.maximum.setFloat(20);
        engine.getCursor().select(session.pings().getPingIndices().getFirst());
        // Beam 35's sample 13 picked on the ping view: its fan pair and range are the grow point.
        Ping ping = engine.getCursor().getCurrent();
        ChannelData beam = ping.getChannel(35);
        ClippingController picker = session.context().getComponents().get(ClippingController.class);
        picker.setPoint(ping.getSetup().getComponent(EchoConfiguration.class)
                .getPosition(beam.getRangeAt(13 - beam.getFirstSampleIndex()), 35));
        picker.update();
        int count = engine.getSchools().getSchools().size();
        session.tool().grow(null, false);
        awaitSchools(engine.getSchools(), count + 1);
        System.out.println("edit: grown " + engine.getSchools().getSchools().stream()
                .map(s -> s.describeShort(true) + " ("
                        + s.getDataSet().getPings().stream().mapToInt(p -> p.totalSampleCount()).sum() + " samples)")
                .toList());
    }

    private static void awaitSchools(GrowthSession schools, int count) throws InterruptedException {
        for (int i = 0; i < 600 && (schools.getSchools().size() != count
                || !schools.getSchools().stream().allMatch(School::isCompleted)); i++) {
            Thread.sleep(50);
        }
    }

    /** What the 3D views gave: the lit pixels of the ping and slice PNGs, the sample clicked at, the grow point picked. */
    public record Views3d(int pingLit, int sliceLit, Vector3 clicked, Vector3 picked, int horizontalFan,
            int verticalFan) {
    }

    /**
     * 3D views (with a display, under Xvfb): the first ping selected, the PROMUS ping view (3D) and slice view made as
     * the host makes the modules, kept as PNGs in OUT/views; then a click on the ping view at the sample in front of
     * the strongest one of the second column within the shown Sv range picks the grow point, the strongest sample
     * near the ray, and hands it on as the engine's fan pair. Null without a display or a GL context.
     */
    public static Views3d views3d(Session session) throws Exception {
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            System.out.println("no display: the 3D views are not drawn (run under xvfb-run)");
            return null;
        }
        PromusEngine engine = session.engine();
        Path views = Files.createDirectories(session.outDir().resolve("views"));
        engine.getCursor().select(session.pings().getPingIndices().getFirst());
        OverlayContext<PromusPlugin> context = new OverlayContext<>(session.context(), session.plugin());
        Ping ping = engine.getCursor().getCurrent();
        EchoConfiguration echo = ping.getSetup().getComponent(EchoConfiguration.class);
        int pingLit = PrombePluginExample.capture(new PingView(session.plugin(), context),
                views.resolve("promus-ping.png"), false, () -> {
            showPing(session.context().getComponents().getAll(OverlayController.class).getLast().getView(), ping);
            return null;
        });
        // The whole slice view: the ping's vertical section above the GL canvas of its layers.
        int sliceLit = PrombePluginExample.capture(new SliceView(session.plugin(), context),
                views.resolve("promus-slice.png"), true, () -> null);

        PingPoint strongest = strongestOfSecondColumn(ping, echo, engine.getViewSettings().getColorScale().getRange());
        ChannelData beam = ping.getChannel(strongest.channel());
        Vector3 clicked = echo.getPosition(beam.getRangeAt(strongest.sampleIndex() - 1), strongest.channel());
        // The pixel the clicked sample lies at, seen from the eye (looking along -z) with the canvas's field of view.
        PromusViewer scene = session.context().getComponents().getAll(OverlayController.class).getLast().getView();
        Vector3 eye = scene.getViewTransform().invert().transform(clicked);
        SceneView.Camera camera = scene.getCamera();
        if (camera.getWidth() == 0) {
            System.out.println("no GL context: the ping view was not drawn, so it can't be clicked");
            return null;
        }
        float halfHeight = (float) Math.tan(Math.toRadians(camera.getFieldOfView() / 2)) * -eye.z;
        float x = camera.getWidth() * (0.5f + eye.x / halfHeight / 2 * camera.getHeight() / camera.getWidth());
        float y = camera.getHeight() * (0.5f - eye.y / halfHeight / 2);
        SwingUtilities.invokeAndWait(() -> {
            JComponent canvas = scene.getComponent();
            canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, Math.round(x), Math.round(y), 1, false,
                    java.awt.event.MouseEvent.BUTTON1));
        });
        ClippingController controller = session.context().getComponents().get(ClippingController.class);
        Views3d result = new Views3d(pingLit, sliceLit, clicked, controller.getPoint(),
                engine.getFanSelection().getHorizontalFan(), engine.getFanSelection().getVerticalFan());
        System.out.println(String.format(Locale.ROOT, "3D views: ping %d, slice %d lit pixels; a click at %s "
                + "(channel %d, sample %d) picked %s: fans %d, %d", pingLit, sliceLit, clicked, strongest.channel(),
                strongest.sampleIndex() - 1, result.picked(), result.horizontalFan(), result.verticalFan()));
        return result;
    }

    /**
     * What the panels step drew: the PNGs, the aspect tree's rows, the schools the interpretation pane lists and
     * whether its Store and Delete buttons are enabled.
     */
    public record Panels(Path schoolData, Path interpretation, List<String> aspects, List<String> schools,
            boolean store, boolean delete) {
    }

    /**
     * Panels: the school data module (its aspect tree, the selected school's Sv distribution shown) and the
     * interpretation module (the schools, the selected school's summary, Store and Delete), made from the plug-in's
     * registrations as the host makes them before a school grows; then a school grows from the seed, is selected and
     * given Herring by the pane's category button, and both panels are drawn on OUT/views/school-data.png and
     * interpretation.png.
     */
    public static Panels panels(Session session) throws Exception {
        // The host's averaging unit: the hand-made pings hold no sailed distance, so an interval is a ping.
        session.context().getAveraging().unit.setValue(no.torteno.korona.data.ping.PingMapping.PINGS);
        OverlayRegistry registry = new OverlayRegistry();
        session.plugin().registerOverlays(registry);
        Map<String, PanelModule> modules = new LinkedHashMap<>();
        SwingUtilities.invokeAndWait(() -> {
            for (OverlayRegistry.Module module : registry.getModules()) {
                String name = module.name().getName();
                if (name.equals("PromusSchoolDataModule") || name.equals("PromusSchoolAnalysisModule")) {
                    PanelModule made = (PanelModule) module.factory().apply(
                            new OverlayContext<>(session.context(), session.plugin()));
                    made.install(new ListenerRegistry());
                    made.getPanels().getComponent();
                    modules.put(name, made);
                }
            }
        });
        School school = grow(session.engine(), session.tool(), session.pings().getPingIndices().getFirst(), 33, 13, 1f)
                .school();
        // Selected again once grown, as a click on it does: the pane shows the grown school's summary.
        session.engine().getSchools().select((School) null);
        session.engine().getSchools().select(school);
        session.engine().getCursor().select(session.pings().getPingIndices().getFirst());
        JComponent[] panels = new JComponent[2];
        List<String> aspects = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            panels[0] = modules.get("PromusSchoolDataModule").getPanels().getComponent();
            panels[1] = modules.get("PromusSchoolAnalysisModule").getPanels().getComponent();
            JComponent data = panels[0];
            // The aspect tree (its root shown); the Sv distribution over all the school's pings is shown.
            JTree tree = find(data, JTree.class, JTree::isRootVisible);
            for (int row = 0; row < tree.getRowCount(); row++) {
                aspects.add(tree.getPathForRow(row).getLastPathComponent().toString());
            }
            tree.setSelectionRow(aspects.indexOf("Distribution"));
        });
        Thread.sleep(500);
        List<String> schools = new ArrayList<>();
        boolean[] enabled = new boolean[2];
        Path[] pngs = new Path[2];
        SwingUtilities.invokeAndWait(() -> {
            JComponent interpretation = panels[1];
            // The school interpreted as a user does: the one category button pressed (Herring) gives it that category.
            find(interpretation, JToggleButton.class, b -> b.getText().equals("Herring")).doClick();
            // The school tree (its root hidden): each row's label as its cell shows it.
            JTree tree = find(interpretation, JTree.class, t -> !t.isRootVisible());
            for (int row = 0; row < tree.getRowCount(); row++) {
                schools.add(find(tree.getCellRenderer().getTreeCellRendererComponent(tree,
                        tree.getPathForRow(row).getLastPathComponent(), false, false, true, row, false),
                        JLabel.class, label -> true).getText());
            }
            enabled[0] = find(interpretation, JButton.class, b -> b.getText().equals("Store")).isEnabled();
            enabled[1] = find(interpretation, JButton.class, b -> b.getText().equals("Delete")).isEnabled();
            pngs[0] = drawPanel(session, "school-data.png", panels[0]);
            pngs[1] = drawPanel(session, "interpretation.png", interpretation);
        });
        System.out.println("panels: aspects " + aspects + "; schools listed " + schools + ", Store "
                + (enabled[0] ? "enabled" : "disabled") + ", Delete " + (enabled[1] ? "enabled" : "disabled"));
        return new Panels(pngs[0], pngs[1], aspects, schools, enabled[0], enabled[1]);
    }

    /**
     * Lays the panel out at 700 by 450 pixels and draws it on OUT/views/NAME (on the event thread); with a display, in
     * a window made displayable but not shown, as the tree lays its cells out only then.
     */
    private static Path drawPanel(Session session, String name, JComponent panel) {
        JFrame frame = java.awt.GraphicsEnvironment.isHeadless() ? null : new JFrame(name);
        if (frame != null) {
            frame.add(panel);
            frame.pack();
        }
        panel.setSize(700, 450);
        layOut(panel);
        try {
            return writePng(session, name, 700, 450, panel::printAll);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        } finally {
            if (frame != null) {
                frame.dispose();
            }
        }
    }

    private static void layOut(Component component) {
        component.doLayout();
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                layOut(child);
            }
        }
    }

    /** What the REST step got: each call's HTTP status and the report zip's entries. */
    public record Served(int report, List<String> entries, int store, int regrow, int refused) {
    }

    /**
     * REST: the host's REST server on 127.0.0.1 (a free port) serves the plug-in's resource under
     * /rest/Promus/; POST tmp/database-store stores the schools, POST tmp/regrow-schools regrows each school (both in
     * application/json), GET tmp/database-report gives the report zip (kept as OUT/rest/PromusDatabaseReport.zip),
     * and a POST in text/plain is refused. Prints each status.
     */
    public static Served rest(Session session) throws Exception {
        // The host's averaging unit: the hand-made pings hold no sailed distance, so an interval is a ping.
        session.context().getAveraging().unit.setValue(no.torteno.korona.data.ping.PingMapping.PINGS);
        RestServer server = new RestServer(0, session.context(), List.of(new PromusResourceService()));
        try {
            String base = "http://127.0.0.1:" + server.getPort() + "/rest/" + PromusFeature.featureName.getName() + "/";
            HttpClient client = HttpClient.newHttpClient();
            int store = post(client, base + "tmp/database-store", "application/json");
            int regrow = post(client, base + "tmp/regrow-schools", "application/json");
            int refused = post(client, base + "tmp/database-store", "text/plain");
            Path zip = Files.createDirectories(session.outDir().resolve("rest")).resolve("PromusDatabaseReport.zip");
            HttpResponse<Path> report = client.send(HttpRequest.newBuilder(URI.create(base + "tmp/database-report"))
                    .GET().build(), HttpResponse.BodyHandlers.ofFile(zip));
            System.out.println("REST GET tmp/database-report: " + report.statusCode() + ", " + zip);
            List<String> entries = new ArrayList<>();
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    entries.add(entry.getName());
                }
            }
            System.out.println("report zip: " + entries);
            return new Served(report.statusCode(), entries, store, regrow, refused);
        } finally {
            server.stop();
        }
    }

    private static int post(HttpClient client, String url, String contentType) throws Exception {
        int status = client.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofString("{}")).build(), HttpResponse.BodyHandlers.discarding())
                .statusCode();
        System.out.println("REST POST " + url.substring(url.indexOf("/rest/")) + " (" + contentType + "): " + status);
        return status;
    }

    /**
     * The sample with the highest Sv (dB) within the shown Sv range of the ping's beams in the second column: the
     * grow point's horizontal fans (from 1) are held against columns counted from 0, so the first column is not picked.
     */
    public static PingPoint strongestOfSecondColumn(Ping ping, EchoConfiguration echo,
            no.torteno.tools.range.FloatInterval svRange) {
        PingPoint best = null;
        float bestSv = Float.NEGATIVE_INFINITY;
        for (ChannelData channel : ping.getRecords()) {
            float[] sv = channel.getDecibelValues();
            for (int i = 0; i < sv.length && echo.columnOf(channel.getChannel()) == 1; i++) {
                if (sv[i] > bestSv && svRange.containsClosed(sv[i])) {
                    bestSv = sv[i];
                    best = new PingPoint(channel.getChannel(), i);
                }
            }
        }
        return best;
    }

    /** What the numerical view showed for the selected ping and fan pair, and for a ping without the sonar's CON1. */
    public record Numerical(String text, String json, String withoutConfiguration) {
    }

    /**
     * Numerical view: the first ping selected and the fan pair of the hand-made school's seed (beam index 33); the
     * view, made as the host makes the module, shows the file, transducer and channel, kept as text and JSON in
     * OUT/views; the last ping, without the sonar's configuration (its set-up taken away meanwhile), shows its notice.
     */
    public static Numerical numericalView(Session session) throws Exception {
        PromusEngine engine = session.engine();
        Path views = Files.createDirectories(session.outDir().resolve("views"));
        PingIndex first = session.pings().getPingIndices().getFirst();
        EchoConfiguration echo = session.pings().getPing(first).getSetup().getComponent(EchoConfiguration.class);
        engine.getCursor().select(first);
        engine.getFanSelection().setHorizontalFan(echo.columnOf(33));
        engine.getFanSelection().setVerticalFan(echo.rowOf(33));
        no.torteno.promus.lsss.browser.numeric.NumericalView view = new no.torteno.promus.lsss.browser.numeric
                .NumericalView(session.plugin(), new OverlayContext<>(session.context(), session.plugin()));
        PrombePluginExample.show(view);
        SwingUtilities.invokeAndWait(() -> { });
        String text = view.getInfo();
        String json = view.getPojoData().toJson();
        Files.writeString(views.resolve("numerical.txt"), text);
        Files.writeString(views.resolve("numerical.json"), json);
        PingIndex last = session.pings().getPingIndices().getLast();
        Ping ping = session.pings().getPing(last);
        Setup setup = ping.getSetup();
        ping.setSetup(null);
        try {
            engine.getCursor().select(last);
            SwingUtilities.invokeAndWait(() -> { });
            String without = view.getInfo();
            System.out.println("numerical view:\n" + text + "\n" + json + "\nwithout the CON1: " + without);
            return new Numerical(text, json, without);
        } finally {
            ping.setSetup(setup);
            engine.getCursor().select(first);
        }
    }

    /** What the colour bar's tooltip gave at the pixel row of an Sv value. */
    public record ColourBar(float sv, String tooltip) {
    }

    /**
     * Colour bar: the Sv histogram of the first ping in 1 dB bins with the alpha curve of the transfer function, the
     * module made as the host makes it (beside the PROMUS ping view, which its axis state goes to), painted into
     * OUT/views/promus-colorbar.png (a pixel row per 0.1 dB); the pointer over the row of the hand-made school's
     * Sv (-45 dB) gives Sv, alpha and count as its tooltip.
     */
    public static ColourBar colourBar(Session session) throws Exception {
        PromusEngine engine = session.engine();
        Path views = Files.createDirectories(session.outDir().resolve("views"));
        engine.getCursor().select(session.pings().getPingIndices().getFirst());
        OverlayContext<PromusPlugin> context = new OverlayContext<>(session.context(), session.plugin());
        if (session.context().getViews().find(no.torteno.promus.lsss.browser.clipping.ClippingView.class) == null) {
            new PingView(session.plugin(), context);
        }
        no.torteno.promus.lsss.browser.histogram.HistogramView colourBar =
                new no.torteno.promus.lsss.browser.histogram.HistogramView(session.plugin(), context);
        PrombePluginExample.show(colourBar);
        no.torteno.tools.range.FloatInterval range = engine.getViewSettings().getColorScale().getRange();
        float sv = -45f;
        int height = Math.round((range.hi - range.lo) * 10) + 1;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(100, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        String[] tooltip = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            JComponent plot = colourBar.getPanels().getComponent();
            plot.setSize(image.getWidth(), image.getHeight());
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.setClip(0, 0, image.getWidth(), image.getHeight());
            plot.paint(g);
            g.dispose();
            plot.dispatchEvent(new java.awt.event.MouseEvent(plot, java.awt.event.MouseEvent.MOUSE_MOVED,
                    System.currentTimeMillis(), 0, 50, Math.round((range.hi - sv) * 10), 0, false));
            tooltip[0] = plot.getToolTipText();
        });
        javax.imageio.ImageIO.write(image, "png", views.resolve("promus-colorbar.png").toFile());
        System.out.println("colour bar at " + sv + " dB: " + tooltip[0]);
        return new ColourBar(sv, tooltip[0]);
    }

    /**
     * The raw-file configuration the engine's reader attaches to the pings of a file (the text files carry none): the
     * file's name, its first ping's time and a transducer per beam of the CON1: its frequency, its beam widths the
     * CON1's angle steps between neighbouring columns and rows, its equivalent beam angle the solid angle so wide
     * (dB re 1 sr), its gain the CON1's calibration gain.
     */
    static no.torteno.korona.data.ping.items.configuration.RawFileConfiguration rawFile(Path pingText,
            List<Object> components) throws java.io.IOException {
        EchoConfiguration echo = (EchoConfiguration) components.stream().filter(EchoConfiguration.class::isInstance)
                .findFirst().orElseThrow();
        float[] horizontal = echo.getBeamWeights().horizontalAngles;
        float[] vertical = echo.getBeamWeights().verticalAngles;
        float gain = Float.parseFloat(echo.getCalibration().getParameters().getOrDefault("Gain", "0"));
        List<no.torteno.korona.data.ping.items.configuration.RawFileTransducer> transducers = new ArrayList<>();
        for (int beam = 1; beam <= echo.getSampleCount(); beam++) {
            int column = echo.columnOf(beam);
            int row = echo.rowOf(beam);
            float across = Math.abs(horizontal[echo.toIndex(column == 0 ? 1 : column - 1, row) - 1] - horizontal[beam - 1]);
            float along = Math.abs(vertical[echo.toIndex(column, row == 0 ? 1 : row - 1) - 1] - vertical[beam - 1]);
            float solidAngle = (float) (Math.toRadians(across) * Math.toRadians(along));
            transducers.add(new no.torteno.korona.data.ping.items.configuration.RawFileTransducer("Beam " + beam,
                    echo.getBeamArrays().frequencies[beam - 1], across, along,
                    (float) (10 * Math.log10(solidAngle)), gain, 0f));
        }
        return new no.torteno.korona.data.ping.items.configuration.RawFileConfiguration(
                pingText.getFileName().toString(), PingTextReader.read(pingText).getFirst().getTime(), transducers);
    }

    /**
     * Grow all: schools grown from the ranked seeds of every ping (the seeds whose grown masks score highest first;
     * a seed inside a school grown before is skipped), through the plug-in's grower with the grow tool's parameters
     * (here without smoothing or erosion, from 1 ping, any height and aspect ratio, as the hand-made school needs).
     */
    public static List<School> growAll(Session session) {
        GrowthSession schools = session.engine().getSchools();
        schools.removeAllSchools();
        // The grower's parameters are the grow tool's template's.
        GrowParameters base = session.tool().getGrowPoint();
        base.doSmoothing.setValue(false);
        base.erodeDilateFilterWidth.setInt(1);
        base.numPings.minimum.setFloat(1f);
        base.height.minimum.setFloat(0f);
        base.aspectRatio.maximum.setFloat(Float.POSITIVE_INFINITY);
        List<School> grown = java.util.Collections.synchronizedList(new ArrayList<>());
        no.torteno.promus.lsss.school.Grower grower = new no.torteno.promus.lsss.school.Grower(
                session.context().getComponents(), session.engine(), session.pings(), grown::add,
                criterion -> System.out.println("grow all: a seed's school failed " + criterion.getName()),
                Integer.MAX_VALUE);
        new no.torteno.promus.lsss.school.ParallelLoader(grower).loadAll(session.pings().getPingIndices(),
                session.pings(), new ProgressMonitor(), new CancelToken());
        // Waits for the grown schools' saves.
        grower.acquire();
        for (School school : grown) {
            System.out.println(String.format(Locale.ROOT, "grow all: school %s, pings %d, samples %d",
                    school.describeShort(true), school.getDataSet().getPingCount(),
                    school.getDataSet().getPings().stream().mapToInt(p -> p.totalSampleCount()).sum()));
        }
        return grown;
    }

    /**
     * Work files: read back from the work folder as the host does on a fresh start (no schools yet): the schools
     * saved come back; duplicate ids are renumbered; an unreadable file is logged and gives none.
     */
    public static List<School> reloadWorkFiles(Session session) {
        GrowthSession schools = session.engine().getSchools();
        schools.removeAllSchools();
        session.plugin().getWorkFileHandler().loadWorkFiles(new ProgressMonitor());
        List<School> loaded = List.copyOf(schools.getSchools());
        for (School school : loaded) {
            System.out.println("work file school " + school.getSchoolIdNumber() + " " + school.describeShort(true)
                    + ": pings " + school.getDataSet().getPingCount());
        }
        return loaded;
    }

    /** What the lasso did: the grown school's samples in the shown ping before and after, and the pressed sample's. */
    public record Lassoed(int before, int after, boolean pressedRemoved) {
    }

    /**
     * Edit, the lasso on samples (with a display, under Xvfb): a school grown from the seed is shown in the PROMUS
     * ping view (3D) at its first ping; with the view's Edit school button on, the pointer over one of the school's
     * samples and the left button pressed, the lasso takes the school's samples inside the selection box (seen from
     * the eye) out of its mask. Null without a display or a GL context, or when the seed grows no school.
     */
    public static Lassoed lasso(Session session) throws Exception {
        if (java.awt.GraphicsEnvironment.isHeadless()) {
            System.out.println("no display: the lasso is not drawn (run under xvfb-run)");
            return null;
        }
        PromusEngine engine = session.engine();
        PingIndex first = session.pings().getPingIndices().getFirst();
        School school = grow(engine, session.tool(), first, 33, 13, 1f).school();
        if (school == null) {
            System.out.println("lasso: no school grown at the seed");
            return null;
        }
        engine.getSchools().select(school);
        engine.getCursor().select(first);
        PingView view = new PingView(session.plugin(), new OverlayContext<>(session.context(), session.plugin()));
        // The school's first masked sample in the shown ping. The selection box is 0.4 m wide in front of the camera:
        // the user first zooms in on the sample with the mouse wheel (the mouse moves the camera until Edit school is on).
        Ping ping = engine.getCursor().getCurrent();
        EchoConfiguration echo = ping.getSetup().getComponent(EchoConfiguration.class);
        PingMaskSet mask = school.getDataSet().getPing(new NtDate(ping.getPingIndex()));
        int before = mask.totalSampleCount();
        int channel = mask.activeChannels().firstKey();
        int sample = mask.findChannel(channel).getRanges().iterator().next().lower;
        ChannelData beam = ping.getChannel(channel);
        Vector3 point = echo.getPosition(beam.getRangeAt(sample - beam.getFirstSampleIndex()), channel);
        boolean[] drawn = new boolean[1];
        PrombePluginExample.capture(view, Files.createDirectories(session.outDir().resolve("views"))
                .resolve("promus-lasso.png"), false, () -> {
            PromusViewer scene = session.context().getComponents().getAll(OverlayController.class).getLast().getView();
            SceneView.Camera camera = scene.getCamera();
            drawn[0] = camera.getWidth() != 0;
            if (drawn[0]) {
                showPing(scene, ping);
                java.awt.Point near = zoomOn(scene, point, 10);
                System.out.println(String.format(Locale.ROOT, "lasso: zoomed in on pixel (%d, %d), the eye %.0f m from"
                        + " the view's centre", near.x, near.y, camera.getDepth()));
                SwingUtilities.invokeAndWait(() -> {
                    find(view.getPanels().getComponent(), JToggleButton.class,
                            b -> b.getText().equals("Edit school")).doClick();
                    JComponent canvas = scene.getComponent();
                    for (int id : new int[] {MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_MOVED,
                            MouseEvent.MOUSE_PRESSED}) {
                        canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
                                id == MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0,
                                near.x, near.y, 1, false, MouseEvent.BUTTON1));
                    }
                });
            }
            return null;
        });
        if (!drawn[0]) {
            System.out.println("no GL context: the ping view was not drawn, so no lasso");
            return null;
        }
        PingMaskSet after = school.getDataSet().getPing(new NtDate(ping.getPingIndex()));
        Lassoed result = new Lassoed(before, after == null ? 0 : after.totalSampleCount(),
                after == null || !after.findChannel(channel).contains(sample));
        System.out.println("lasso: a press on channel " + channel + ", sample " + sample + " of "
                + school.describeShort(true) + ": its samples in the ping " + before + " -> " + result.after()
                + (result.pressedRemoved() ? ", the pressed sample removed" : ""));
        return result;
    }

    /** Turns the mouse wheel the given steps towards the user over the pixel of a point; gives its pixel then. */
    static java.awt.Point zoomOn(PromusViewer scene, Vector3 point, int steps) throws InterruptedException,
            java.lang.reflect.InvocationTargetException {
        java.awt.Point far = pixelOf(scene, point);
        SwingUtilities.invokeAndWait(() -> scene.getComponent().dispatchEvent(new java.awt.event.MouseWheelEvent(
                scene.getComponent(), MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, far.x, far.y, 0, false,
                java.awt.event.MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -steps)));
        return pixelOf(scene, point);
    }

    /**
     * As a user shows a ping in the 3D view (which starts 1000 m above it): the mouse wheel zooms in on the middle of
     * its volume and a drag 70 pixels down from the view's middle turns it 70 degrees, to look along the fans.
     */
    static void showPing(PromusViewer scene, Ping ping) throws InterruptedException,
            java.lang.reflect.InvocationTargetException {
        EchoConfiguration echo = ping.getSetup().getComponent(EchoConfiguration.class);
        zoomOn(scene, echo.getPosition(PingUtils.getMaxRange(ping) / 2, echo.getSampleCount() / 2), 50);
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED}) {
            // A release after a pause leaves the scene still (a quick one keeps it turning).
            Thread.sleep(id == MouseEvent.MOUSE_RELEASED ? 300 : 0);
            SwingUtilities.invokeAndWait(() -> {
                JComponent canvas = scene.getComponent();
                int x = canvas.getWidth() / 2;
                int y = canvas.getHeight() / 2 + (id == MouseEvent.MOUSE_PRESSED ? 0 : 70);
                canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
                        id == MouseEvent.MOUSE_RELEASED ? 0 : java.awt.event.InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
                        false, MouseEvent.BUTTON1));
            });
        }
    }

    /** The pixel a point of the scene lies at, seen from the eye (looking along -z) with the canvas's field of view. */
    private static java.awt.Point pixelOf(PromusViewer scene, Vector3 point) {
        Vector3 eye = scene.getViewTransform().invert().transform(point);
        SceneView.Camera camera = scene.getCamera();
        float halfHeight = (float) Math.tan(Math.toRadians(camera.getFieldOfView() / 2)) * -eye.z;
        return new java.awt.Point(
                Math.round(camera.getWidth() * (0.5f + eye.x / halfHeight / 2 * camera.getHeight() / camera.getWidth())),
                Math.round(camera.getHeight() * (0.5f - eye.y / halfHeight / 2)));
    }

    /**
     * The host creates the plug-in through the feature service after asking it whether the licence allows the
     * feature (PromusFeature.supports: feature 10). The stand-in host holds no licence, so the example begins
     * behind that check and calls createPlugin as the host does once it has passed.
     */
    static PromusPlugin createPlugin(LsssContext context) {
        System.out.println("Begins behind the feature check (PROMUS, feature 10): the plug-in is created as the host does once it has passed");
        return (PromusPlugin) new PromusFeature().createPlugin(context);
    }

    private static void printRegistrations(PromusPlugin plugin) {
        OverlayRegistry registry = new OverlayRegistry();
        plugin.registerOverlays(registry);
        for (OverlayRegistry.Module module : registry.getModules()) {
            System.out.println("module " + module.category() + " " + module.name().getName() + ": "
                    + module.description());
        }
        for (Class<?> parent : new Class<?>[] {EchogramView.class, MapModule.class,
                no.torteno.promus.lsss.browser.echogram.PhantomEchogram.class}) {
            registry.getOverlays(parent).forEach(o -> System.out.println("overlay on " + parent.getSimpleName() + " "
                    + o.descriptor().name().getName()));
        }
        plugin.getDescriptors().forEach(d -> System.out.println("data folder " + d.name()));
        plugin.getEngineModules().forEach(m -> System.out.println("engine module " + m.getClass().getSimpleName()));
    }

    private static Survey storeSurvey(Database db) {
        Nation nation = new Nation(NATION, "Norway");
        Platform platform = new Platform(PLATFORM, "Research vessel", nation);
        Survey survey = new Survey(new SurveyPK(NATION, PLATFORM, SURVEY), "Example survey", platform);
        db.getSessionRunner().run(session -> {
            session.saveOrUpdate(nation);
            session.saveOrUpdate(platform);
            session.saveOrUpdate(survey);
            // The host's acoustic categories (a school's interpretation picks one).
            no.torteno.lsss.database.tables.hibernate.AcousticCategory herring = new no.torteno.lsss.database.tables
                    .hibernate.AcousticCategory(new no.torteno.lsss.database.tables.hibernate.AcousticCategoryPK(NATION,
                    PLATFORM, 12), "Herring");
            herring.setEnglishInitials("HER");
            session.saveOrUpdate(herring);
        });
        return survey;
    }
}
