/*
 * Runs the promus plug-in's volume modules and 3D display the way the engine does, on hand-made
 * pings, and checks what they write back. Each test gets a module by its registered name with
 * module(), sets its parameters, and builds pings with ping() and setSv(). run() then gives the
 * pings the sonar configuration and a transducer file and passes them through a ModuleContainer.
 * The pings it returns are checked for the records and items the module added, or the panel is
 * painted to pixels and compared. PLUGIN and the CON1 parser registration are shared by all tests
 * and made once, when the class loads.
 */
package no.torteno.promus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.korona.color.Colormap;
import no.torteno.korona.color.scale.ColorScale;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.model.Detection;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.promus.cluster.ClusterDetection;
import no.torteno.promus.cluster.PointSeries;
import no.torteno.promus.cluster.RegionDetection;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.depthrange.BeamGridder;
import no.torteno.promus.depthrange.GridderBase;
import no.torteno.promus.depthrange.SurfaceView;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.echo.PromusService;
import no.torteno.promus.phantom.PhantomBeamSettings;
import no.torteno.promus.ping.GridBuffers;
import no.torteno.promus.ping.PingMaskSet;
import no.torteno.promus.plugin.PromusModuleService;
import no.torteno.tools.param.ParameterException;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.param.ParameterName;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The volume modules and views of the promus module plug-in, created from its registrations as the engine does, on
 * hand-made pings of 3 fans of 4 beams (12 channels). The tests begin behind the licence check (feature 10): they
 * create the plug-ins as the services do once isSupported has passed.
 */
class VolumeModulesTest {
    private static final Instant T0 = Instant.parse("2024-05-01T10:00:00Z");
    /**
     * One plug-in instance serves every test, and each module() call reads its registrations
     * afresh.
     */
    private static final ModulePlugin PLUGIN = new PromusModuleService().createPlugin();

    static {
        // Registers the CON1 parser.
        new PromusService().createPlugin();
    }

    /** Vertical angles of the 3 fans: upwards (z up, as the gridders and the data reduction see them), or down. */
    private static final String UP = "10;10;10;10;25;25;25;25;40;40;40;40";
    /**
     * Puts a minus sign before every number, so DOWN is "-10;-10;...;-40" and the fans point below
     * the transducer.
     */
    private static final String DOWN = UP.replaceAll("(\\d+)", "-$1");

    /**
     * Builds a minimal CON1 document of 12 single-row beams: 3 fans, each with horizontal angles
     * -30, -10, 10 and 30, all at 75000 Hz to match the channels ping() makes. It parses the
     * document through the parser the static block registered.
     */
    private static EchoConfiguration echoConfiguration(String verticalAngles) throws Exception {
        String con1 = "<CON1><Configuration><General/><Frequency/><Sector/></Configuration><BeamWeights>"
                + "<parameter name=\"Beams\" value=\"1;1;1;1;1;1;1;1;1;1;1;1\"/><parameter name=\"Rows\" value=\"1;1;1\"/>"
                + "<parameter name=\"HorizontalAngles\" value=\"-30;-10;10;30;-30;-10;10;30;-30;-10;10;30\"/>"
                + "<parameter name=\"VerticalAngles\" value=\"" + verticalAngles + "\"/></BeamWeights>"
                + "<BeamArrays><parameter name=\"Frequency\" value=\"75000\"/>"
                + "<parameter name=\"SteeringAngle\" value=\"0\"/></BeamArrays><Calibration/></CON1>";
        return EchoConfiguration.parse(new ConfigurationDatagram(0, DocumentHelper.parseText(con1)));
    }

    /** 12 channels of 30 samples at -90 dB, spacing metres apart. */
    private static Ping ping(int second, float spacing) {
        Ping ping = new Ping(T0.plusSeconds(second));
        for (int channel = 1; channel <= 12; channel++) {
            float[] sv = new float[30];
            Arrays.fill(sv, -90);
            ChannelData data = new ChannelData(channel, 75000, 0, spacing, new float[0]);
            data.setSv(sv);
            ping.addChannel(data);
        }
        return ping;
    }

    /**
     * The range is half-open, as in Arrays.fill, so from 12 to 16 sets samples 12 to 15, and the
     * array is handed back to the channel through setSv.
     */
    private static void setSv(Ping ping, int channel, int from, int to, float sv) {
        float[] values = ping.getChannel(channel).getDecibelValues();
        Arrays.fill(values, from, to, sv);
        ping.getChannel(channel).setSv(values);
    }

    /** The module registered under the name, made as the engine makes it. */
    private static <T extends SimplePingModule> T module(String name, Class<T> type) throws Exception {
        ModuleInfoCollector collector = new ModuleInfoCollector();
        PLUGIN.addModuleInfos(collector);
        // orElseThrow fails the test with NoSuchElementException when no registration has the
        // name, and type.cast throws if the registered class is not of the expected type.
        Class<? extends SimplePingModule> registered = collector.getModuleInfos().stream()
                .filter(info -> info.name().getName().equals(name)).findFirst().orElseThrow().type();
        return type.cast(registered.getDeclaredConstructor().newInstance());
    }

    private static List<Ping> run(List<Ping> pings, Path out, SimplePingModule module) throws Exception {
        return run(pings, out, module, UP);
    }

    private static List<Ping> run(List<Ping> pings, Path out, SimplePingModule module, String verticalAngles)
            throws Exception {
        // Rewritten on every run in the test's own directory. The transducer sits 5 m vertically
        // offset with orientation 0, and the file is handed to the container as the transducer
        // input below.
        Files.writeString(out.resolve("transducer.xml"), "<parameters><parameter name=\"VerticalOffset\">5.0</parameter>"
                + "<parameter name=\"TransducerOrientation\">0</parameter></parameters>");
        ModuleContainer container = new ModuleContainer();
        DataContext context = DataContext.of(pings);
        // The module only sees the sonar layout through the setup's EchoConfiguration, so it must
        // be added before the container runs.
        context.getSetup().getComponents().add(echoConfiguration(verticalAngles));
        container.setCurrentFile(out.resolve("pings.txt"), context);
        container.setOutputDirectory(out);
        container.setInputFile(PromusTransducerSetup.transducerInfo, out.resolve("transducer.xml"));
        container.add(module);
        return container.run(pings);
    }

    @Test
    void aSchoolMovingOverThreePingsGivesOneTrackOfThreePoses(@TempDir Path out) throws Exception {
        ClusterDetection clusters = module("SchoolClusterModule", ClusterDetection.class);
        // A track must span at least one ping, so 0 is refused before the real value of 3 is set.
        assertThrows(ParameterException.class, () -> clusters.minTimeSeriesLength.setInt(0));
        clusters.clusterCount.setInt(1);
        clusters.ignoreFans.setInt(0);
        clusters.minSample.setValue(0f);
        clusters.minVolume.setValue(0f);
        clusters.clusterSphereRatio.setValue(0f);
        clusters.minTimeSeriesLength.setInt(3);
        List<Ping> pings = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Pings are 2 s apart with 1 m samples; over pings 0 to 2 the school covers samples
            // 12-15, 13-16 and 14-17 of channels 6 and 7.
            Ping ping = ping(2 * i, 1);
            // The school moves one metre out each ping and is gone in the fourth.
            for (int channel = 6; channel <= 7 && i < 3; channel++) {
                setSv(ping, channel, 12 + i, 16 + i, -30);
            }
            pings.add(ping);
        }
        List<PointSeries> tracks = run(pings, out, clusters).stream()
                .flatMap(ping -> ping.getItems(PointSeries.class).stream()).toList();
        assertEquals(1, tracks.size());
        // The fourth ping holds no school, so the track closes after three poses, and three meets
        // minTimeSeriesLength exactly.
        assertEquals(3, tracks.get(0).getPoints().size());

        // A school still there in the last ping: its track is written when the stream ends.
        List<Ping> open = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Ping ping = ping(2 * i, 1);
            for (int channel = 6; channel <= 7; channel++) {
                setSv(ping, channel, 12 + i, 16 + i, -30);
            }
            open.add(ping);
        }
        // Reuses the same module, so its state from the first run must not leak a second track
        // into this one.
        assertEquals(List.of(3), run(open, out, clusters).stream()
                .flatMap(ping -> ping.getItems(PointSeries.class).stream()).map(t -> t.getPoints().size()).toList());
    }

    @Test
    void theRegionChainFailsRegionsUnderFiveMetresLongAndRemovesItsCopies(@TempDir Path out) throws Exception {
        RegionDetection regions = module("RegionModulePromus", RegionDetection.class);
        regions.channels.setValue(List.of(5, 6));
        // Samples are 5 m apart: samples 20-24 of channel 5 span 100-125 m, and samples 2-3 of
        // channel 6 span 10-20 m.
        Ping ping = ping(0, 5);
        // A 25 m thick school around 110 m, whose beam there is 5.8 m wide, and a 10 m one around 15 m.
        setSv(ping, 5, 20, 25, -40);
        setSv(ping, 6, 2, 4, -40);
        Ping result = run(List.of(ping), out, regions).get(0);
        // Still the 12 input channels: any copies the region chain made of them are gone from the
        // output.
        assertEquals(12, result.getRecords().size());
        List<Detection> found = result.getItems(Detection.class);
        // One detection per region, in channel order: the deep school passes and the shallow one
        // fails.
        assertEquals(List.of(true, false), found.stream().map(Detection::isValid).toList());
    }

    @Test
    void phantomBeamsBecomeNewChannelsAndTheLastBeamIsEditableOnlyWithTwo(@TempDir Path out) throws Exception {
        PhantomBeamSettings phantom = module("PhantomModule", PhantomBeamSettings.class);
        assertThrows(ParameterException.class, () -> phantom.numBeams.setInt(0));
        assertThrows(ParameterException.class, () -> phantom.sampleDistance.setValue(0f));
        // The last beam's start is only editable once more than one beam is asked for; it turns
        // editable at 2.
        assertFalse(phantom.lastBeamStartX.isEnabled());
        phantom.numBeams.setInt(2);
        assertTrue(phantom.lastBeamStartX.isEnabled());
        // Vertical beams 10 and 20 m out, from 20 m above the transducer down through its fans.
        phantom.innerDistance.setValue(10f);
        phantom.outerDistance.setValue(20f);
        phantom.startDepth.setValue(-20f);
        Ping result = run(List.of(ping(0, 1)), out, phantom).get(0);
        // The two beams, then the depth average and maximum along them.
        assertEquals(List.of(1, 2, 3, 4), result.getRecords().stream().map(ChannelData::getChannel).toList());
        assertTrue(result.getChannel(1).getSampleCount() > 0);
    }

    @Test
    void theGridFillersRefuseANegativeResolutionAndShowTheirCellsInTheirPanels(@TempDir Path out) throws Exception {
        assertThrows(ParameterException.class,
                () -> module("TopDownGridFillerModule", BeamGridder.class).xResolution.setInt(-1));
        for (String name : List.of("TopDownGridFillerModule", "VerticalSectionGridFillerModule")) {
            // The panel of a ping with a school below the transducer differs from that of a quiet ping.
            List<int[]> panels = new ArrayList<>();
            for (float sv : new float[] {-90, -40}) {
                // A fresh gridder for each level, so the quiet and loud panels do not share a
                // grid.
                GridderBase gridder = module(name, GridderBase.class);
                gridder.xDimension.setValue(40f);
                gridder.yDimension.setValue(60f);
                // The colour scale the engine's view hands a display module.
                gridder.onSampleData(() -> new ColorScale(new Colormap("sv", List.of(0x0000ff, 0xff0000)),
                        FloatInterval.of(-90f, -30f)));
                JComponent panel = gridder.getComponent();
                // The panel needs a size before painting, since paint() makes an image of the
                // panel's width and height, and BufferedImage refuses a zero dimension.
                panel.setSize(300, 300);
                panel.doLayout();
                Ping ping = ping(0, 1);
                for (int channel = 1; channel <= 12; channel++) {
                    // -40 dB in samples 5 to 24 of every beam; with DOWN this school lies below
                    // the transducer. The first pass uses -90, the same as the background.
                    setSv(ping, channel, 5, 25, sv);
                }
                run(List.of(ping), out, gridder, DOWN);
                // The first paint sizes the panel's buffers; the view then draws the grid into them.
                paint(panel);
                gridder.refreshView();
                panels.add(pixels(paint(panel)));
            }
            // Only a difference is asserted, so the test holds for any colouring as long as the
            // school changes some pixel.
            assertFalse(Arrays.equals(panels.get(0), panels.get(1)), name);
        }
    }

    private static BufferedImage paint(JComponent panel) {
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        // printAll draws the panel and its children off screen into the image, without showing a
        // window.
        panel.printAll(image.createGraphics());
        return image;
    }

    private static int[] pixels(BufferedImage image) {
        // Row-major ARGB values, with a scan stride of one image width, so two images of the same
        // size compare with Arrays.equals.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    void the3dDisplayIsOfferedOnlyWithCon1AndGetsItsBeamsAsGrids() throws Exception {
        Ping ping = ping(0, 1);
        setSv(ping, 7, 3, 5, -40);
        DataContext plain = DataContext.of(List.of(ping));
        // Without an EchoConfiguration in the setup the plug-in offers no computation and returns
        // null.
        assertNull(PLUGIN.createComputation(plain, null));
        EchoConfiguration echo = echoConfiguration(UP);
        plain.getSetup().getComponents().add(echo);
        // The ping must carry the setup too, not only the context, for the display to be offered
        // afterwards.
        ping.setSetup(plain.getSetup());
        assertInstanceOf(SurfaceView.class, PLUGIN.createComputation(plain, null));

        // Channel 7 is column 1 of row 2 (counted from 0): its samples start at (2 + 1 * 3) * 30.
        int start = (echo.rowOf(7) + echo.columnOf(7) * echo.getRowCount()) * 30;
        // The transform maps -90 dB to 0 and -40 dB to 1, so the school's sample 3 reads 1 and the
        // quiet sample 2 reads 0; the mask set passed here is empty.
        FloatBuffer grid = GridBuffers.buildFloatGrid(echo, ping, 30, sv -> (sv + 90) / 50, new PingMaskSet(ping), 0);
        assertEquals(1f, grid.get(start + 3));
        assertEquals(0f, grid.get(start + 2));
        PingMaskSet mask = new PingMaskSet(ping);
        // Marks sample 4 of channel 7: in the byte mask a sample added to the mask set reads 0,
        // while the unmarked sample 3 reads 1.
        mask.channel(7).add(4);
        ByteBuffer kept = GridBuffers.buildByteMask(echo, ping, 30, mask, 0);
        assertEquals(1, kept.get(start + 3));
        assertEquals(0, kept.get(start + 4));
    }
}
