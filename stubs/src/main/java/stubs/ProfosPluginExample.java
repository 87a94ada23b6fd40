// Example of the profos plug-in (022_torteno) in the desktop host: it does the host's part and no more.
package stubs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import no.torteno.b.c.d.e.editor.SchoolEditor;
import no.torteno.b.c.d.e.info.OmniTool;
import no.torteno.echogram.layer.LayerSet;
import no.torteno.echogram.pinginfo.PingInfo;
import no.torteno.grid.transform.GridMapper;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.config.settings.directories.keys.DirectoryKey;
import no.torteno.lsss.config.tree.data.PreprocessingTree;
import no.torteno.lsss.config.tree.display.DisplayTree;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.core.engine.EngineModule;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.OverlayRegistry;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.PanelModule;
import no.torteno.lsss.gui.echogram.layer.EchogramLayer;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.module.info.Info;
import no.torteno.lsss.tasks.export.ExportTask;
import no.torteno.lsss.ui.tools.TestActionRegistry;
import no.torteno.lsss.ui.tools.ToolbarRegistry;
import no.torteno.playback.PlaybackModel;
import no.torteno.profos.ProfosFeature;
import no.torteno.profos.ProfosTestPlugin;
import no.torteno.profos.chart.ProfosChartView;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.FloatGrid;
import no.torteno.profos.model.Ping;
import no.torteno.profos.plugin.ProfosFeatureService;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.ui2.ProfosDataPlugin;
import no.torteno.school.School;
import no.torteno.school.SchoolRegistry;
import no.torteno.selection.grow.GrowTools;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.progress.ProgressMonitor;

/**
 * Creates the profos plug-in, prints its registrations, points its "PROFOS data files" page at the folder given and
 * the project's work folder at another, loads the files, grows a school at the strongest cell of the middle omni ping
 * and of its vertical ping, and writes what the jobs make: the omni and vertical views, the school work files, the
 * sample data JSON, the numerical view's values, the echogram and map overlays and the trend chart as PNGs; with a
 * number of steps it then runs the PROFOS stress test.
 *
 * <pre>ProfosPluginExample PROFOS_DIR WORK_DIR OUT_DIR [STRESS_STEPS]</pre>
 */
public class ProfosPluginExample {

    public static void main(String[] args) throws Exception {
        if (args.length != 3 && args.length != 4) {
            System.err.println("Usage: ProfosPluginExample PROFOS_DIR WORK_DIR OUT_DIR [STRESS_STEPS]");
            System.exit(2);
        }
        Path profosDir = Path.of(args[0]);
        Path workDir = Path.of(args[1]);
        Path outDir = Path.of(args[2]);
        Files.createDirectories(outDir);

        LsssContext context = new LsssContext(new Project(Runnable::run), new Gui(null), new SettingsStore(),
                new UserRights(Set.of()));
        context.getProject().getDirectories().get(DirectoryType.WORK).setPath(workDir);
        context.getStore().put(DirectoryKey.EXPORT_OUTPUT.name(), Optional.of(outDir.toString()));
        // The host's main echogram: no echosounder data until the PROFOS files are loaded, then their pings' times.
        context.setViewer(new EchogramView(new DataFileSet(new long[0], 0), 800, 300, 0, 200));
        ProfosPlugin plugin = createPlugin(context);
        context.addPlugin(plugin);
        printRegistrations(plugin);

        ProfosSession session = plugin.getProfosData();
        // The hand-made pings reach a few metres only: no blind zone, so the trend has samples.
        session.getPlayback().getTransducerSettings().blindZone.setFloat(0);
        // Their schools are a few square metres on a ping or two: the grow's size rules set to fit them, as the user
        // sets them in the grow dialog, so a school the stress test grows is kept.
        session.getGrowParameters().minArea.setValue(0.1f);
        session.getGrowParameters().minPingCount.setValue(Optional.of(1));
        createModules(plugin, context);
        ProfosDataPlugin page = session.getDataPlugin();
        page.initialize();
        page.getDirectoryParameter().setValue(Optional.of(profosDir));
        page.refresh();
        DataFileSet table = session.getDataIndex().getCurrentDataFile();
        // The hand-made pings' tilt (5.7 degrees) over their few metres of range reaches some tenths of a metre deep.
        context.setViewer(new EchogramView(table, 800, 300, 0, 0.5f));
        PlaybackModel playback = session.getPlayback();
        System.out.println("PROFOS files: " + page.getFiles().size() + ", pings in the data set: "
                + table.getPingIndices().size() + ", scene entries: " + playback.getSceneData().getFiles().size());
        if (playback.getSceneData().getFiles().isEmpty()) {
            System.exit(1);
        }
        awaitCurrentPing(playback);
        plugin.release();
        // The views show the middle ping once it is loaded (with the omni ping at or before it, inside the echogram's
        // edges, where its marker and school are seen).
        List<DataEntry> entries = playback.getSceneData().getFiles();
        playback.setCurrentFrame(entries.get(entries.size() / 2));
        awaitCurrentPing(playback);

        Ping ping = playback.getCurrentLayer().getOmniPing();
        if (ping != null) {
            growAtStrongestCell(session, playback, ping, session.getOmniStore());
        }
        // The school seen in the vertical view too: grown there at the vertical ping's strongest cell.
        Ping verticalPing = playback.getCurrentLayer().getVerticalPing();
        if (verticalPing != null) {
            growAtStrongestCell(session, playback, verticalPing, session.getVerticalStore());
        }
        SchoolRegistry omni = session.getOmniStore();
        for (SchoolRegistry registry : List.of(omni, session.getVerticalStore())) {
            if (registry.getSchools().isEmpty()) {
                System.out.println("no " + registry.getBeamType().name().toLowerCase() + " school grown");
            }
            for (School school : registry.getSchools()) {
                int[] cells = new int[1];
                school.getMask().getMasks().values().forEach(mask -> mask.forEachSample((beam, sample) -> cells[0]++));
                System.out.println(registry.getBeamType().name().toLowerCase() + " school " + school.getId()
                        + ": pings " + school.getMask().getMasks().size() + ", cells " + cells[0]);
            }
            registry.getSelection().replaceSchools(registry.getSchools());
        }
        writeViews(context, outDir);

        plugin.getWorkFileHandler().saveWorkFiles(new ProgressMonitor(), new CancelToken());
        // No school, no work file: the work folder is not made.
        try (Stream<Path> files = Files.isDirectory(workDir) ? Files.walk(workDir) : Stream.empty()) {
            files.filter(Files::isRegularFile).forEach(file -> System.out.println("work file: " + file));
        }
        for (EngineModule feature : plugin.createFeatures()) {
            ((ExportTask) feature).run(new CancelToken(), new ProgressMonitor());
            System.out.println("exported: " + feature.getKey().getName());
        }

        Info info = new PingInfo(new OverlayContext<>(context, plugin)).buildPingInfo();
        printInfo(info, "");
        assignCategory(context, 27);
        for (School school : omni.getSchools()) {
            System.out.println("school " + school.getId() + " acoustic categories (id=share): "
                    + school.getAttributes().getFractions());
        }

        writeEchogramOverlays(plugin, context, table, outDir.resolve("echogram-overlays.png"));
        writeMapOverlays(plugin, context, table, ping, outDir.resolve("map-overlays.png"));
        writeTrendChart(context, outDir.resolve("trend.png"));
        if (args.length == 4) {
            runStressTest(context, Integer.parseInt(args[3]));
            System.out.println("schools after the stress test: " + omni.getSchools().size());
        }
        System.exit(0);
    }

    /**
     * The host creates the plug-in through ProfosFeatureService.createPlugin, which throws unless the PROFOS feature
     * is licensed. The stand-in host holds no licence, so the example begins after that check and calls the
     * constructor createPlugin calls once it has passed.
     */
    static ProfosPlugin createPlugin(LsssContext context) throws ReflectiveOperationException {
        System.out.println("Begins behind the feature check (PROFOS): the plug-in is created as createPlugin does once it has passed");
        Constructor<ProfosPlugin> constructor = ProfosPlugin.class.getDeclaredConstructor(ProfosFeatureService.class,
                LsssContext.class);
        constructor.setAccessible(true);
        return constructor.newInstance(new ProfosFeatureService(), context);
    }

    /**
     * The PROFOS stress test: its plug-in's toolbar button registers the actions (go to, grow, select, merge, delete),
     * which the host's stress test runs in random order on the event thread.
     */
    private static void runStressTest(LsssContext context, int steps) throws Exception {
        // ProfosFeature.createPlugin needs the PROFOS feature and a test run; the example begins after that check and
        // calls the constructor createPlugin calls once it has passed.
        System.out.println("Stress test begins behind its check (PROFOS feature, test run): its plug-in is created as createPlugin does once it has passed");
        ToolbarRegistry toolbar = new ToolbarRegistry();
        TestActionRegistry actions = new TestActionRegistry(new Random(17));
        context.getComponents().register(toolbar);
        context.getComponents().register(actions);
        Constructor<ProfosTestPlugin> constructor = ProfosTestPlugin.class.getDeclaredConstructor(ProfosFeature.class,
                LsssContext.class);
        constructor.setAccessible(true);
        ProfosTestPlugin test = constructor.newInstance(new ProfosFeature(), context);
        context.addPlugin(test);
        test.addToggleButton();
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) toolbar.createComponents().getFirst()).doClick());
        for (int i = 0; i < steps; i++) {
            SwingUtilities.invokeAndWait(() -> System.out.println("stress: " + actions.runRandom().getName()));
            Thread.sleep(20);
        }
    }

    /**
     * The host makes each registered module (views, numerical view) from its context, keeps it among its components,
     * installs it and makes its panel, before any data is loaded; once the plug-in is released the data index finds the
     * omni view.
     */
    private static void createModules(ProfosPlugin plugin, LsssContext context) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (OverlayRegistry.Module module : plugin.createDisplayModules().getModules()) {
                Object made = module.factory().apply(new OverlayContext<>(context, plugin));
                context.getComponents().register(made);
                if (made instanceof PanelModule panelModule) {
                    panelModule.install(new ListenerRegistry());
                    panelModule.getPanels().getComponent();
                }
            }
        });
    }

    /** In the interpretation view, the selected schools are given the acoustic category as a user does. */
    private static void assignCategory(LsssContext context, int categoryId) throws Exception {
        LayerSet interpretation = context.getComponents().lookup(LayerSet.class);
        SwingUtilities.invokeAndWait(() -> {
            JComponent panel = interpretation.getPanels().getComponent();
            find(panel, JTextField.class, field -> true).setText(Integer.toString(categoryId));
            find(panel, JButton.class, button -> button.getText().equals("Assign")).doClick();
        });
    }

    /** The first component under (or at) the given one of the type that passes the test, or null. */
    static <T> T find(Component component, Class<T> type, Predicate<T> test) {
        if (type.isInstance(component) && test.test(type.cast(component))) {
            return type.cast(component);
        }
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The omni and vertical views (the playback panel with the omni scene's GL canvas, the vertical scene's canvas) shown
     * in a window as the host shows them, each kept as a PNG.
     */
    private static void writeViews(LsssContext context, Path outDir) throws Exception {
        for (PanelModule view : List.of(context.getComponents().lookup(OmniTool.class),
                context.getComponents().lookup(SchoolEditor.class))) {
            view.setShown(true);
            Path png = outDir.resolve(view instanceof OmniTool ? "omni.png" : "vertical.png");
            System.out.println("Wrote " + png + ": " + PrombePluginExample.capture(view, png, true, () -> null) + " lit pixels");
        }
    }

    /** The trend view's panel (omni and vertical charts) drawn as the host shows it. */
    private static void writeTrendChart(LsssContext context, Path out) throws Exception {
        ProfosChartView trend = context.getComponents().lookup(ProfosChartView.class);
        BufferedImage image = new BufferedImage(700, 450, BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> {
            JComponent panel = trend.getPanels().getComponent();
            panel.setSize(700, 450);
            layout(panel);
            Graphics2D g = image.createGraphics();
            panel.printAll(g);
            g.dispose();
        });
        ImageIO.write(image, "png", out.toFile());
        System.out.println("Wrote " + out);
    }

    private static void layout(Component component) {
        component.doLayout();
        if (component instanceof Container container) {
            for (Component child : container.getComponents()) {
                layout(child);
            }
        }
    }

    private static void printRegistrations(ProfosPlugin plugin) {
        OverlayRegistry registry = plugin.createDisplayModules();
        registry.getModules().forEach(module -> System.out.println(
                "module " + module.category() + ": " + module.name().getName()));
        registry.getOverlays(EchogramView.class).forEach(overlay -> System.out.println(
                "echogram overlay: " + overlay.descriptor().name().getName()));
        registry.getOverlays(MapModule.class).forEach(overlay -> System.out.println(
                "map overlay: " + overlay.descriptor().name().getName()));
        plugin.createFeatures().forEach(feature -> System.out.println("feature: " + feature.getKey().getName()));
        plugin.getDescriptors().forEach(directory -> System.out.println("directory: " + directory.name()));
        PreprocessingTree preprocessing = new PreprocessingTree();
        plugin.registerPreprocessing(preprocessing);
        preprocessing.getEntries().forEach(entry -> System.out.println("preprocessing: " + entry.name().getName()));
        DisplayTree displays = new DisplayTree();
        plugin.registerDisplays(displays);
        System.out.println("data pages: " + displays.getDataEntries().size() + ", preprocessing pages: "
                + displays.getPreprocessingEntries().size());
    }

    /** The playback model loads the current ping on a worker and applies it on the event thread. */
    private static void awaitCurrentPing(PlaybackModel playback) throws Exception {
        for (int i = 0; i < 200 && (i < 4 || playback.getCurrentLayer() == null
                || !playback.getCurrentFrame().equals(playback.getCurrentLayerFrame())); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
            });
        }
    }

    /**
     * Grows a school from the cell with the highest value of the ping, as a click there with the brush does in the view
     * of the registry's beam type.
     */
    private static void growAtStrongestCell(ProfosSession session, PlaybackModel playback, Ping ping,
            SchoolRegistry registry) {
        FloatGrid grid = ping.getFrame().getFrameGrid();
        Cell best = new Cell(0, 0);
        for (int row = 0; row < grid.getRows(); row++) {
            for (int column = 0; column < grid.getColumns(); column++) {
                if (grid.getValue(row, column) > grid.getValueAt(best)) {
                    best = new Cell(row, column);
                }
            }
        }
        GrowTools tools = new GrowTools(session.getGrowParameters(), playback, null, registry);
        tools.growFrom(ping, new GridMapper(playback.getTransducerSettings(), ping).cellCentre(best).toPoint2D());
        System.out.println("grown from cell " + best.getRow() + "," + best.getColumn() + " of " + ping.getEntry());
    }

    private static void printInfo(Info info, String indent) {
        for (Map.Entry<String, Object> entry : info.getEntries().entrySet()) {
            if (entry.getValue() instanceof Info nested) {
                System.out.println(indent + entry.getKey() + ":");
                printInfo(nested, indent + "  ");
            } else if (entry.getValue() instanceof Info.Value value) {
                System.out.println(indent + entry.getKey() + " = " + value.value() + " " + value.unit());
            } else {
                System.out.println(indent + entry.getKey() + " = " + entry.getValue());
            }
        }
    }

    private static void writeEchogramOverlays(ProfosPlugin plugin, LsssContext context, DataFileSet table, Path out)
            throws Exception {
        EchogramView view = context.getViewer();
        BufferedImage image = new BufferedImage(800, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(5, 10, 40));
        g.fillRect(0, 0, 800, 300);
        for (OverlayRegistry.Overlay<EchogramView> overlay : plugin.createDisplayModules().getOverlays(EchogramView.class)) {
            EchogramLayer layer = (EchogramLayer) overlay.factory().apply(new OverlayContext<>(context, plugin), view);
            layer.install(new ListenerRegistry());
            layer.paint(g);
        }
        g.dispose();
        ImageIO.write(image, "png", out.toFile());
        System.out.println("Wrote " + out);
    }

    private static void writeMapOverlays(ProfosPlugin plugin, LsssContext context, DataFileSet table, Ping ping,
            Path out) throws Exception {
        Rectangle2D bounds = null;
        for (PingIndex index : table.getPingIndices()) {
            GeoPoint position = index.getGeographicalPosition();
            if (position != null) {
                bounds = extend(bounds, position);
            }
        }
        if (ping != null && ping.getPosition().getPosition() != null) {
            bounds = extend(bounds, ping.getPosition().getPosition());
        }
        if (bounds == null) {
            System.out.println("No positions: no map overlays");
            return;
        }
        // A margin of a kilometre or so around the positions.
        bounds.setRect(bounds.getX() - 0.02, bounds.getY() - 0.01, bounds.getWidth() + 0.04, bounds.getHeight() + 0.02);
        MapModule map = new MapModule(bounds, 800, 600);
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(220, 235, 250));
        g.fillRect(0, 0, 800, 600);
        List<BaseLayer> layers = plugin.createDisplayModules().getOverlays(MapModule.class).stream()
                .map(overlay -> (BaseLayer) overlay.factory().apply(new OverlayContext<>(context, plugin), map))
                .toList();
        layers.forEach(layer -> {
            map.addLayer(layer);
            layer.install();
        });
        layers.forEach(layer -> layer.paint(g));
        layers.forEach(layer -> layer.paintLabels(g));
        g.dispose();
        ImageIO.write(image, "png", out.toFile());
        System.out.println("Wrote " + out);
    }

    private static Rectangle2D extend(Rectangle2D bounds, GeoPoint position) {
        Rectangle2D.Double point = new Rectangle2D.Double(position.getLongitude(), position.getLatitude(), 0, 0);
        if (bounds == null) {
            return point;
        }
        bounds.add(point);
        return bounds;
    }
}
