/*
 * Drives the PROFOS plug-in over the sample netCDF folder and checks what it exposes. This covers
 * each ping's echogram time with the time offset, scrolling the echogram to the current ping, and
 * picking pings from the echogram marker and map layers. It also covers school work files, the
 * numerical ping info, speed over ground and the trend chart's threshold. Each test makes a fresh
 * host whose work folder is the temporary folder. load() then sets the data folder, refreshes and
 * waits until the playback has a current layer.
 */
package no.torteno.profos.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.LongStream;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import no.torteno.b.c.d.e.editor.SchoolEditor;
import no.torteno.b.c.d.e.info.OmniTool;
import no.torteno.echogram.overlay.ObjectPickTool;
import no.torteno.echogram.pinginfo.PingInfo;
import no.torteno.grid.transform.GridMapper;
import no.torteno.grid.transform.ProfileUtils;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.core.data.sources.files.DirectoryType;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.echogram.view.EchogramView;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.module.info.Info;
import no.torteno.playback.PlaybackModel;
import no.torteno.profos.chart.ProfosChartView;
import no.torteno.profos.core.ProfosSession;
import no.torteno.profos.model.Cell;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.view.PingPositionLayer;
import no.torteno.selection.grow.GrowTools;
import no.torteno.tools.concurrent.CancelToken;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.progress.ProgressMonitor;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PROFOS data page, the echogram sync through its time offset, the school work files, the numerical view and the
 * trend chart, on the hand-made SONAR-netCDF samples. The plug-in is made as ProfosFeatureService.createPlugin makes it
 * once the PROFOS feature check has passed: the check stays in force and the tests begin behind it.
 */
class ProfosDataTest {

    /**
     * Resolved against the working directory of the test run; it holds survey.nc and
     * vertical-only.nc.
     */
    private static final Path NETCDF = Path.of("stubs/data/profos/netcdf");

    /**
     * JUnit injects a new, empty folder for each test; host() points the project's work directory
     * at it.
     */
    @TempDir
    Path work;

    @Test
    void createPluginNeedsThePROFOSFeature() {
        // host() grants no user rights, so the service's feature check throws.
        assertThrows(UnsupportedOperationException.class, () -> new ProfosFeatureService().createPlugin(host()));
    }

    @Test
    void theEchogramPingOfAnEntryIsItsPROFOSPingPlusTheOffsetInSeconds() throws Exception {
        ProfosSession session = load(host());
        DataFileSet table = session.getDataIndex().getCurrentDataFile();
        // Seven ping indices: the pings of both files merged into one table.
        assertEquals(7, table.getPingIndices().size());
        // survey.nc's pings (0 to 4 s) and vertical-only.nc's (1 and 3 s) in time order, the entries as their pings.
        assertEquals(List.of(0L, 1L, 1L, 2L, 3L, 3L, 4L), table.getPingIndices().stream()
                .map(index -> (index.getInstant().toEpochMilli() - 1714550400000L) / 1000).toList());
        // Entry 2 must be the vertical file's ping at 1 s, and the loaded ping's timestamp must
        // equal the index instant in milliseconds.
        DataEntry third = session.getPlayback().getSceneData().getFiles().get(2);
        PingIndex ping = table.getPingIndices().get(2);
        assertEquals("vertical-only.nc", third.getFileName());
        assertEquals(ping.getInstant().toEpochMilli(), new PingLoader().loadPing(third).getTimestamp());

        // Example: the ping at 1 s with an offset of 2.5 s maps to an echogram time of 3.5 s, the
        // index instant plus 2500 ms.
        session.getDataPlugin().timeOffsetParameter.setFloat(2.5f);
        Ping echogram = session.getDataIndex().findPingTime(third);
        assertEquals(ping.getInstant().plusMillis(2500), echogram.getTime());
    }

    @Test
    void theEchogramScrollsToTheCurrentPROFOSPingMovedByTheOffset() throws Exception {
        LsssContext host = host();
        ProfosSession session = load(host);
        PlaybackModel playback = session.getPlayback();
        // An echosounder ping a second from 100 s before the PROFOS data to 100 s after, the first 21 in view.
        long first = session.getDataIndex().getCurrentDataFile().getPingIndices().getFirst().getInstant().toEpochMilli();
        // 201 echosounder times, one per second, from 100 s before to 100 s after the first PROFOS
        // ping; index 100 falls on that ping.
        DataFileSet pings = new DataFileSet(LongStream.rangeClosed(-100, 100).map(s -> first + s * 1000).toArray(), 0);
        EchogramView echogram = new EchogramView(pings, 800, 300, 0, 200);
        // A window of 21 pings, indices 0 to 20, whose width the scroll must keep.
        echogram.setVisibleRange(PingRange.ofUnsorted(pings.getPingIndices().get(0), pings.getPingIndices().get(20)));
        host.setViewer(echogram);
        session.getDataPlugin().timeOffsetParameter.setFloat(30f);

        DataEntry entry = playback.getSceneData().getFiles().get(2);
        SwingUtilities.invokeAndWait(() -> playback.setCurrentFrame(entry));
        // Polls up to about 10 s until the layer's frame is the chosen entry, flushing the event
        // queue on each turn.
        for (int i = 0; i < 200 && !entry.equals(playback.getCurrentLayerFrame()); i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
            });
        }
        // The layer's listeners, the data index's time mode among them, run on the event thread after it is set.
        SwingUtilities.invokeAndWait(() -> {
        });
        // Example: entry 2 at 1 s plus 30 s lands 31 s after the first PROFOS ping, index 131
        // here, and the window must span ten pings on each side of it.
        PingIndex target = pings.getClosestPingIndex(PingMapping.instantToTimeValue(
                session.getDataIndex().findPingTime(entry).getTime()), PingMapping.TIME);
        assertEquals(target.getPingNumber() - 10, echogram.getVisibleRange().lower.getPingNumber());
        assertEquals(target.getPingNumber() + 10, echogram.getVisibleRange().upper.getPingNumber());
    }

    @Test
    void aClickOnThePingMarkerOverlayMakesThePROFOSPingThereCurrent() throws Exception {
        LsssContext host = host();
        ProfosSession session = load(host, omniFile());
        DataFileSet table = session.getDataIndex().getCurrentDataFile();
        // This echogram shows the PROFOS pings themselves, so the x of table index 2 is where that
        // ping's marker sits.
        EchogramView echogram = new EchogramView(table, 700, 300, 0, 200);
        PingPositionLayer layer = new PingPositionLayer(new OverlayContext<>(host, session.getPlugin()), echogram);
        layer.install(new ListenerRegistry());
        int x = Math.round(echogram.toX(table.getPingIndices().get(2)));

        // A click at that x makes the entry under it the playback's current frame.
        layer.onClick(new MouseEvent(new JPanel(), MouseEvent.MOUSE_CLICKED, 0, 0, x, 100, 1, false));
        DataEntry current = session.getPlayback().getCurrentFrame();
        assertEquals(session.getPlayback().getSceneData().getFiles().get(2), current);
        // The marker is drawn at that ping.
        BufferedImage image = new BufferedImage(700, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        layer.paint(g);
        g.dispose();
        assertNotEquals(0, image.getRGB(x, 150) & 0xffffff);
    }

    @Test
    void theSurveyLineMapOverlayPicksThePROFOSPingAtAPoint() throws Exception {
        LsssContext host = host();
        ProfosSession session = load(host, omniFile());
        DataFileSet table = session.getDataIndex().getCurrentDataFile();
        GeoPoint third = table.getPingIndices().get(2).getGeographicalPosition();
        // About half a metre a pixel: the pings, seconds apart, lie several pixels apart.
        MapModule map = new MapModule(new Rectangle2D.Double(third.getLongitude() - 0.001, third.getLatitude() - 0.001,
                0.002, 0.002), 400, 400);
        ObjectPickTool surveyLine = new ObjectPickTool(new OverlayContext<>(host, session.getPlugin()), map);
        map.addLayer(surveyLine);
        surveyLine.install();

        // A ping at the third ping's position (the vertical pings between the omni ones may share it).
        Point2D point = map.getProjection().toScreen(third);
        // Two pixels off still picks a ping at the third ping's position, matched to within 1e-9
        // degrees.
        GeoPoint picked = surveyLine.findObjectAt(new Point2D.Double(point.getX() + 2, point.getY())).getPosition();
        assertEquals(third.getLatitude(), picked.getLatitude(), 1e-9);
        assertEquals(third.getLongitude(), picked.getLongitude(), 1e-9);
        // Fifty pixels right and down, about 71 pixels away, there is no ping close enough to
        // pick.
        assertNull(surveyLine.findObjectAt(new Point2D.Double(point.getX() + 50, point.getY() + 50)));
    }

    @Test
    void schoolsAreSavedAsWorkFilesAndReadBack() throws Exception {
        ProfosSession session = load(host());
        PlaybackModel playback = session.getPlayback();
        no.torteno.profos.model.Ping ping = playback.getCurrentLayer().getOmniPing();
        // Grows a school from the centre of cell (2, 7) of the current omni ping.
        new GrowTools(session.getGrowParameters(), playback, null, session.getOmniStore())
                .growFrom(ping, new GridMapper(playback.getTransducerSettings(), ping).cellCentre(new Cell(2, 7)).toPoint2D());
        assertEquals(1, session.getOmniStore().getSchools().size());
        // Sums the sample counts of the school's ping masks, to compare after the round trip.
        int samples = session.getOmniStore().getSchools().iterator().next().getMask().getMasks().values().stream()
                .mapToInt(mask -> mask.getSampleCount()).sum();

        // Writes the work files under the work folder's profos subfolder, where the school with id
        // 1 gets its own file.
        session.getPlugin().getWorkFileHandler().saveWorkFiles(new ProgressMonitor(), new CancelToken());
        assertTrue(Files.exists(work.resolve("profos/school-1.work")));
        // Loading back must leave exactly one school with the same sample total, so a load
        // replaces the store's schools rather than adding to them.
        session.getPlugin().getWorkFileHandler().loadWorkFiles(new ProgressMonitor());
        assertEquals(1, session.getOmniStore().getSchools().size());
        assertEquals(samples, session.getOmniStore().getSchools().iterator().next().getMask().getMasks().values()
                .stream().mapToInt(mask -> mask.getSampleCount()).sum());
    }

    @Test
    void theNumericalViewShowsTheCurrentPingsSector() throws Exception {
        LsssContext host = host();
        ProfosSession session = load(host);
        // Builds the info tree for the current ping, which after load() is the first ping of
        // survey.nc.
        Info info = new PingInfo(new OverlayContext<>(host, session.getPlugin())).buildPingInfo();
        assertEquals("survey.nc", info.get("file"));
        Info ping = (Info) info.get("ping");
        // Both values come from the sample file and are compared as exact floats.
        assertEquals(1490.0f, ((Info.Value) ping.get("soundSpeed")).value());
        assertEquals(80000.0f, ((Info.Value) ping.get("frequency")).value());
    }

    @Test
    void aPingsSpeedOverGroundIsTheDistanceOverTheSecondsBetweenItsNeighbours() throws Exception {
        PlaybackModel playback = load(host(), omniFile()).getPlayback();
        // The middle omni ping's neighbours lie 0.002 degrees of latitude and of longitude apart at 60.4 N
        // (about 248 m), 4 s apart.
        DataEntry middle = playback.getSceneData().getFiles().get(2);
        // 0.002 degrees north is about 222.6 m, and 0.002 degrees east at 60.4 N is about 110 m,
        // about 248 m in all. Over 4 s that gives about 62 m/s, checked within 0.1.
        assertEquals(62.0, ProfileUtils.gradientAt(middle, playback.getScene()), 0.1);
    }

    /** A folder of one file, whose pings are in time order along the ship's track. */
    private Path omniFile() throws Exception {
        // Copies survey.nc alone into a data subfolder of the temporary folder, so only that file
        // is loaded.
        Path data = Files.createDirectories(work.resolve("data"));
        Files.copy(NETCDF.resolve("survey.nc"), data.resolve("survey.nc"));
        return data;
    }

    @Test
    void theTrendChartsThresholdIsThePingsRangeTrendPlusTheAdaptiveThreshold() throws Exception {
        LsssContext host = host();
        ProfosSession session = load(host);
        // The chart's panel listens to views the host must already hold, so the tools are
        // registered before install, all on the event thread.
        ProfosChartView trend = new ProfosChartView(new OverlayContext<>(host, session.getPlugin()));
        ChartPanel[] omni = new ChartPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            // The chart's panel listens to the omni and vertical views, which the host has made before.
            host.getComponents().register(new OmniTool(new OverlayContext<>(host, session.getPlugin())));
            host.getComponents().register(new SchoolEditor(new OverlayContext<>(host, session.getPlugin())));
            trend.install(new ListenerRegistry());
            // The first ChartPanel found depth-first in the view's panel is taken as the omni
            // chart.
            omni[0] = chartPanel(trend.getPanels().getComponent());
        });
        // This flush lets the chart's listeners fill their datasets before the test reads them.
        SwingUtilities.invokeAndWait(() -> {
        });
        // The threshold line is where the adaptive school filter grows: the ping's range trend plus 8 dB.
        XYDataset threshold = omni[0].getChart().getXYPlot().getDataset(2);
        // The range trend of the current omni ping, under the playback's transducer settings,
        // gives the expected curve.
        float[] rangeTrend = ProfileUtils.sample(session.getPlayback().getCurrentLayer().getOmniPing(),
                session.getPlayback().getTransducerSettings()).getValues();
        assertEquals(rangeTrend.length, threshold.getItemCount(0));
        for (int i = 0; i < rangeTrend.length; i++) {
            // Each threshold point must equal its range trend value plus 8 dB, within 1e-3.
            assertEquals(rangeTrend[i] + 8, threshold.getYValue(0, i), 1e-3);
        }
    }

    /**
     * Depth-first search through nested containers; returns null when no ChartPanel is found.
     */
    private static ChartPanel chartPanel(Component component) {
        if (component instanceof ChartPanel chart) {
            return chart;
        }
        for (Component child : ((Container) component).getComponents()) {
            ChartPanel found = chartPanel(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A fresh host with no user rights, the project's work directory set to the temporary folder,
     * and an echogram with no pings as its viewer.
     */
    private LsssContext host() {
        LsssContext host = new LsssContext(new Project(Runnable::run), new Gui(null), new SettingsStore(),
                new UserRights(Set.of()));
        host.getProject().getDirectories().get(DirectoryType.WORK).setPath(work);
        // The host's echogram, which the PROFOS time mode scrolls; it shows no echosounder pings here.
        host.setViewer(new EchogramView(new DataFileSet(new long[0], 0), 800, 300, 0, 200));
        return host;
    }

    /** Loads the samples through the data page and waits for the first ping, as the host's views do. */
    private static ProfosSession load(LsssContext host) throws Exception {
        return load(host, NETCDF);
    }

    /**
     * Builds the plug-in, adds it to the host, zeroes the blind zone, points the data page at the
     * folder and refreshes. It then polls up to about 10 s for the first layer, flushing the event
     * queue on each turn.
     */
    private static ProfosSession load(LsssContext host, Path folder) throws Exception {
        ProfosPlugin plugin = new ProfosPlugin(new ProfosFeatureService(), host);
        host.addPlugin(plugin);
        ProfosSession session = plugin.getProfosData();
        // The hand-made pings reach a few metres only: no blind zone.
        session.getPlayback().getTransducerSettings().blindZone.setFloat(0);
        session.getDataPlugin().getDirectoryParameter().setValue(Optional.of(folder));
        session.getDataPlugin().refresh();
        for (int i = 0; i < 200 && session.getPlayback().getCurrentLayer() == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
            });
        }
        // A last flush lets listeners queued when the layer was set run before the test reads the
        // layer.
        SwingUtilities.invokeAndWait(() -> {
        });
        // Fails here, with a clear assertion, if no layer arrived in time.
        assertNotNull(session.getPlayback().getCurrentLayer());
        return session;
    }
}
