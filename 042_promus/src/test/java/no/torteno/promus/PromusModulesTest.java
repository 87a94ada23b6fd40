/*
 * Tests the promus modules along the engine's path. Each module class is looked up among the
 * module plug-in's registrations, set through its parameters and run in a ModuleContainer over
 * pings built here or read from the sample data. Hand-made pings have 12 channels of flat -90 dB
 * samples, with chosen samples raised by setSv, and every container gets a CON1 of three fans of
 * four beams. run reuses one output folder per test, so files one run writes, such as noise files
 * or transducer.xml, are read by later runs. Modules change the ping objects, so tests assert on
 * the pings they passed in.
 */
package no.torteno.promus;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import no.torteno.korona.computation.ComputationException;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.datagram.ConfigurationDatagram;
import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.datagram.DatagramReader;
import no.torteno.korona.data.datagram.Dep0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.plugins.DatagramPlugin;
import no.torteno.promus.badpings.PromusBadPingsModule;
import no.torteno.promus.bottom.BottomDetectionProcessor;
import no.torteno.promus.bottom.CloneDep1ToDep0;
import no.torteno.promus.bottom.RemoveExtraDep0;
import no.torteno.promus.cluster.PointSeries;
import no.torteno.promus.echo.CountedRecord;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.echo.EchoLine;
import no.torteno.promus.echo.IndexBlockRecord;
import no.torteno.promus.echo.IndexListRecord;
import no.torteno.promus.echo.Pose;
import no.torteno.promus.echo.PromusService;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.promus.filter.EchoFilter;
import no.torteno.promus.filter.EchoLineFilter;
import no.torteno.promus.function.ModelDataSource;
import no.torteno.promus.kernel.BeamKernelComputation;
import no.torteno.promus.noise.BeamSpikeFilter;
import no.torteno.promus.noise.MedianSpikeFilterModule;
import no.torteno.promus.noise.NoiseAcceptanceModule;
import no.torteno.promus.noise.NoiseEstimator;
import no.torteno.promus.noise.TemporalSpikeFilter;
import no.torteno.promus.plugin.PromusModuleService;
import no.torteno.promus.processing.ChannelCopier;
import no.torteno.promus.processing.ChannelRemover;
import no.torteno.promus.processing.SampleCounter;
import no.torteno.promus.synthetic.logsv.RampSyntheticData;
import no.torteno.promus.transducer.TransducerDepthSettings;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.ParameterException;

import org.dom4j.DocumentHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The promus engine modules, created from the classes the module plug-in registers, run by the engine stand-in on
 * hand-made pings of 3 fans of 4 beams (12 channels) and their CON1. The tests begin behind the licence check
 * (feature 10): they create the plug-ins as PromusService and PromusModuleService do once isSupported has passed; the
 * datagram plug-in also registers the CON1 parser.
 */
class PromusModulesTest {
    /**
     * A fixed start time makes every ping's time, and so the day of any noise file written from
     * it, the same on every run.
     */
    private static final Instant T0 = Instant.parse("2024-05-01T10:00:00Z");
    /**
     * Built once; its readers decode the datagrams in the round-trip test.
     */
    private static final DatagramPlugin PLUGIN = new PromusService().createPlugin();

    /** A module as the engine creates it: from the class the module plug-in registers. */
    private static <T extends SimplePingModule> T create(Class<T> type) throws Exception {
        // Going through the registered module infos means a class missing from the plug-in fails
        // at orElseThrow instead of being built directly.
        ModuleInfoCollector collector = new ModuleInfoCollector();
        new PromusModuleService().createPlugin().addModuleInfos(collector);
        var info = collector.getModuleInfos().stream().filter(i -> i.type() == type).findFirst().orElseThrow();
        return type.cast(info.type().getDeclaredConstructor().newInstance());
    }

    private static String con1(String verticalAngles) {
        // There is one weight entry per channel, and rows 1;1;1 give three fans. The horizontal
        // angles repeat -30 to 30 in each fan, giving four beams per fan over 12 channels, and the
        // argument supplies one vertical angle per channel.
        String beams = String.join(";", java.util.Collections.nCopies(12, "1"));
        return "<CON1><Configuration><General/><Frequency/><Sector/></Configuration><BeamWeights>"
                + "<parameter name=\"Beams\" value=\"" + beams + "\"/><parameter name=\"Rows\" value=\"1;1;1\"/>"
                + "<parameter name=\"HorizontalAngles\" value=\"-30;-10;10;30;-30;-10;10;30;-30;-10;10;30\"/>"
                + "<parameter name=\"VerticalAngles\" value=\"" + verticalAngles + "\"/></BeamWeights>"
                + "<BeamArrays><parameter name=\"Frequency\" value=\"75000\"/>"
                + "<parameter name=\"SteeringAngle\" value=\"0\"/></BeamArrays><Calibration/></CON1>";
    }

    private static EchoConfiguration echoConfiguration(String verticalAngles) throws Exception {
        // A configuration that fails to parse comes back null, which the bad-number case checks.
        return EchoConfiguration.parse(new ConfigurationDatagram(0, DocumentHelper.parseText(con1(verticalAngles))));
    }

    /** 12 channels of 30 samples at -90 dB, 1 m apart. */
    private static Ping ping(int second) {
        Ping ping = new Ping(T0.plusSeconds(second));
        for (int channel = 1; channel <= 12; channel++) {
            // Each channel gets a fresh array, so a later setSv on one channel leaves the others
            // alone.
            float[] sv = new float[30];
            Arrays.fill(sv, -90);
            ChannelData data = new ChannelData(channel, 75000, 0, 1, new float[0]);
            data.setSv(sv);
            ping.addChannel(data);
        }
        return ping;
    }

    private static void setSv(Ping ping, int channel, int from, int to, float sv) {
        // to is exclusive, so setSv(ping, 5, 3, 28, -50) changes 25 samples, indexes 3 to 27; the
        // changed array is written back through setSv.
        float[] values = ping.getChannel(channel).getDecibelValues();
        Arrays.fill(values, from, to, sv);
        ping.getChannel(channel).setSv(values);
    }

    private static List<Ping> run(List<Ping> pings, Path out, SimplePingModule... modules) throws Exception {
        // Each call builds a new container but shares out, so files one run writes are there for
        // the next.
        ModuleContainer container = new ModuleContainer();
        DataContext context = DataContext.of(pings);
        // Vertical angles 10, 25 and 40 give each fan its own tilt, with one value per channel.
        context.getSetup().getComponents().add(echoConfiguration("10;10;10;10;25;25;25;25;40;40;40;40"));
        container.setCurrentFile(out.resolve("pings.txt"), context);
        container.setOutputDirectory(out);
        // The transducer input points at out/transducer.xml; tests that need its content write the
        // file before running.
        container.setInputFile(PromusTransducerSetup.transducerInfo, out.resolve("transducer.xml"));
        for (SimplePingModule module : modules) {
            container.add(module);
        }
        return container.run(pings);
    }

    private static byte[] body(Datagram datagram) {
        // 4096 bytes limit the datagrams this helper can encode; a larger one would not fit the
        // buffer.
        ByteBuffer buffer = ByteBuffer.allocate(4096);
        datagram.writeTo(buffer);
        // Only the bytes up to the write position are kept, so two encodings compare by content
        // alone.
        return Arrays.copyOf(buffer.array(), buffer.position());
    }

    private static void assertRoundTrip(Datagram datagram) {
        // A type without a registered reader falls back to IndexBlockRecord.TYPE as its reader.
        DatagramReader reader = PLUGIN.getReaders().stream().filter(r -> r.getType().equals(datagram.getType()))
                .findFirst().orElse(IndexBlockRecord.TYPE);
        byte[] body = body(datagram);
        // The datagram is written, read back and written again; the two byte arrays must match,
        // and the datagram type is the failure message.
        assertArrayEquals(body, body(reader.read(datagram.getObjectId(), ByteBuffer.wrap(body))), datagram.getType());
    }

    @Test
    void con1GivesBeamNeighboursAndTheRecordTypesRoundTrip(@TempDir Path out) throws Exception {
        EchoConfiguration config = echoConfiguration("10;10;10;10;25;25;25;25;40;40;40;40");
        // Four beams per fan, so channel 1's neighbour in the next fan is channel 5, four channels
        // on.
        assertEquals(4, config.getSectorSize());
        assertEquals(5, config.nextRowIndex(1));
        // Channel 5 opens the second fan and channel 4 closes the first, so neither has a
        // neighbour on that side and both give -1.
        assertEquals(-1, config.previousColumnIndex(5));
        assertEquals(-1, config.nextColumnIndex(4));
        assertEquals(7, config.toIndex(2, 1));

        // Beam 3 at time 1000 with depth 42.5, so the round trip must carry a fractional depth.
        CountedRecord dep1 = new CountedRecord(3, 1000);
        dep1.setDepth(42.5f);
        Pose pose = new Pose(1000, new Vector3(1, 2, 3), new Vector3(0, 0, 1), 7.5, Rotation.IDENTITY);
        EchoLine line = new EchoLine(ping(0).getChannel(2));
        line.addSegment(4, new short[] {-4000, -3900});
        TreeMap<Long, Pose> track = new TreeMap<>();
        track.put(1000L, pose);
        for (Datagram datagram : List.of(dep1, pose, new IndexListRecord(1000, List.of(1000L, 3000L)),
                new PointSeries(1000, track), new IndexBlockRecord(1000, List.of(2000L)), line.toRecords().get(0))) {
            assertRoundTrip(datagram);
        }

        // A bad number: the configuration is not parsed ("Error parsing CON1" logged), and a module that needs it
        // refuses to run.
        List<String> logged = new ArrayList<>();
        // Collects the logged messages, so the parse error can be asserted without reading the
        // console.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Log.LOGGER.addHandler(handler);
        try {
            assertNull(echoConfiguration("10;x;10;10;25;25;25;25;40;40;40;40"));
        } finally {
            // Removed in finally, so the handler does not outlive the test even if the parse
            // assertion fails.
            Log.LOGGER.removeHandler(handler);
        }
        assertTrue(logged.contains("Error parsing CON1"), logged.toString());
        // This container has no current file and so no CON1, and the bad-pings module stops with
        // that message.
        ModuleContainer container = new ModuleContainer();
        container.add(create(PromusBadPingsModule.class));
        assertEquals("No CON1 datagram", assertThrows(ComputationException.class,
                () -> container.run(List.of(ping(0)))).getMessage());
    }

    @Test
    void dep1IsClonedToDep0AndALoneDep0IsRemovedAndTheTransducerDepthIsSet(@TempDir Path out) throws Exception {
        // The sample pings' bottom pulse at 27 m gives a DEP1 per beam of the fans it is found in: those whose tilt
        // below the horizontal its width fits (fans 14-16).
        CountedRecord beam29 = runOnSample(create(BottomDetectionProcessor.class)).get(0)
                .getItems(CountedRecord.class).stream().filter(r -> r.getValue() == 29).findFirst().orElseThrow();
        assertEquals(27, beam29.getDepth(), 0.1);

        Ping ping = ping(0);
        // A DEP1 on channel 1 at the ping's own time.
        CountedRecord dep1 = new CountedRecord(1, ping.getTimeMillis());
        dep1.setDepth(20);
        ping.add(dep1);
        run(List.of(ping), out, create(CloneDep1ToDep0.class));
        // The clone copies the DEP1 depth of 20 into a DEP0.
        assertEquals(20, ping.get(Dep0Datagram.class).getDepth());
        TransducerDepthSettings transducer = create(TransducerDepthSettings.class);
        transducer.transducerDepth.setValue(6f);
        // The same ping runs again with the DEP0 remover and the transducer depth module in one
        // container. Afterwards the DEP0 is gone and channel 12 carries the 6 m transducer depth.
        run(List.of(ping), out, create(RemoveExtraDep0.class), transducer);
        assertNull(ping.get(Dep0Datagram.class));
        assertEquals(6, ping.getChannel(12).getTransducerDepth());
    }

    @Test
    void echoLinesKeepRunsAboveTheThresholdAndTheDataReductionRefusesABeamWidthScalingOf3(@TempDir Path out)
            throws Exception {
        Ping ping = ping(0);
        // Samples 3 to 27 of channel 5 rise to -50 dB over the -90 dB floor, so one run of 25
        // samples from offset 3 is expected.
        setSv(ping, 5, 3, 28, -50);
        run(List.of(ping), out, create(EchoLineFilter.class));
        // The cast shows the filter replaced the channel with an EchoLine.
        EchoLine line = (EchoLine) ping.getChannel(5);
        assertEquals(1, line.getSegments().size());
        assertEquals(3, line.getSegments().get(0).getOffset());
        assertEquals(25, line.getSegments().get(0).getLength());
        // The parameter itself rejects the scaling, before any run.
        assertThrows(ParameterException.class, () -> create(EchoFilter.class).beamWidthScaling.setValue(3f));

        // The data reduction (the depth cut opened up) empties the third fan and cuts the samples past 20 m.
        Files.writeString(out.resolve("transducer.xml"), "<parameters/>");
        EchoFilter reduction = create(EchoFilter.class);
        // minDepth -1000 lifts the depth cut, maxFan 2 keeps only fans 1 and 2, and maxRange 20
        // with 1 m spacing allows about 20 samples; the check accepts 16 to 21.
        reduction.minDepth.setValue(-1000f);
        reduction.maxFan.setInt(2);
        reduction.maxRange.setValue(20f);
        Ping reduced = run(List.of(ping(0)), out, reduction).get(0);
        // Channel 9 is the first beam of fan 3, so it has no samples left.
        assertEquals(0, reduced.getChannel(9).getSampleCount());
        int kept = reduced.getChannel(1).getSampleCount();
        assertTrue(kept > 15 && kept <= 21, "samples kept " + kept);
    }

    @Test
    void aPingOverTheMaximumSampleCountIsExcludedAndEmptied(@TempDir Path out) throws Exception {
        Ping quiet = ping(0);
        Ping loud = ping(2);
        // All 30 samples of channel 6 in the second ping rise to -40 dB, while MaxSampleCount is
        // 10.
        setSv(loud, 6, 0, 30, -40);
        PromusBadPingsModule module = create(PromusBadPingsModule.class);
        module.maxSampleCount.setInt(10);
        module.excludePings.setFlag(true);
        module.deletePings.setFlag(true);
        List<Ping> result = run(List.of(quiet, loud), out, module);
        // The quiet ping keeps all 12 channels; the loud one is emptied, and its IndexBlockRecord
        // lists only its own time.
        assertEquals(12, result.get(0).getRecords().size());
        assertTrue(loud.getRecords().isEmpty());
        assertEquals(List.of(loud.getTimeMillis()), loud.get(IndexBlockRecord.class).getIndices());

        // The sample pings' fans lie below the horizontal: each ping's volume (about 6500 m3) is over a MaxVolume.
        PromusBadPingsModule byVolume = create(PromusBadPingsModule.class);
        byVolume.maxVolume.setValue(Optional.of(1000f));
        byVolume.excludePings.setFlag(true);
        // The third sample ping's IndexBlockRecord lists 3 indices.
        assertEquals(3, runOnSample(byVolume).get(2).get(IndexBlockRecord.class).getIndices().size());
    }

    /** Runs a module as the engine does over the sample pings (stubs/data/promus) with their CON1. */
    private static List<Ping> runOnSample(SimplePingModule module) throws Exception {
        // The paths are relative, so the test must run from the folder that holds stubs.
        List<Ping> sample = PingTextReader.read(Path.of("stubs/data/promus/pings.txt"));
        ModuleContainer container = new ModuleContainer();
        DataContext context = DataContext.of(sample);
        // The setup gets the components parsed from the sample's con1.xml.
        context.getSetup().getComponents().addAll(
                ConfigurationDatagram.read(Path.of("stubs/data/promus/con1.xml"), 0).parseComponents());
        // Unlike run, no output directory is set.
        container.setCurrentFile(Path.of("stubs/data/promus/pings.txt"), context);
        container.add(module);
        return container.run(sample);
    }

    @Test
    void dayNoiseIsWrittenWhereTheAcceptanceReadsIt(@TempDir Path out) throws Exception {
        List<Ping> pings = new ArrayList<>(List.of(ping(0), ping(2), ping(4)));
        // Three quiet pings at 0, 2 and 4 s let the estimator write the day's noise file under
        // promusNoise in out.
        run(pings, out, create(NoiseEstimator.class));
        assertTrue(Files.exists(out.resolve("promusNoise/day_noise_D20240501.xml")));

        Ping ping = ping(6);
        setSv(ping, 1, 5, 8, -40);
        // Same day, the default Day source and a 6 dB ratio. Sample 0, at the -90 dB noise, fails
        // and becomes 0, while sample 6 at -40 dB is kept as its linear value.
        run(List.of(ping), out, create(NoiseAcceptanceModule.class));
        float[] values = ping.getChannel(1).getValues();
        assertEquals(0, values[0]);
        assertEquals(ChannelData.toLinear(-40), values[6], 1e-9);
    }

    @Test
    void aTemporalSpikeIsRemovedTheBeamSmootherSpreadsASpikeAndTheMedianFilterRefusesANegativeTotalDelta(
            @TempDir Path out) throws Exception {
        List<Ping> pings = List.of(ping(0), ping(2), ping(4));
        // One sample of channel 3 at -20 dB, in the middle ping only, so both of its neighbours in
        // time are quiet.
        setSv(pings.get(1), 3, 10, 11, -20);
        run(pings, out, create(TemporalSpikeFilter.class));
        // Below -100 dB, lower than the -90 dB floor around it.
        assertTrue(pings.get(1).getChannel(3).getDecibelValues()[10] < -100);
        assertThrows(ParameterException.class, () -> create(MedianSpikeFilterModule.class).totalDelta.setValue(-1f));

        Files.writeString(out.resolve("transducer.xml"),
                "<parameters><parameter name=\"BlindZone\">2.0</parameter></parameters>");
        Ping ping = ping(0);
        setSv(ping, 4, 15, 16, -30);
        BeamKernelComputation smoother = create(BeamKernelComputation.class);
        smoother.kernelWidth.setValue(4f);
        float[] smoothed = run(List.of(ping), out, smoother).get(0).getChannel(4).getDecibelValues();
        // The -30 dB peak at sample 15 drops below -31 and sample 14 rises above -89: a kernel of
        // width 4 spreads the echo to its neighbour.
        assertTrue(smoothed[15] < -31 && smoothed[14] > -89, smoothed[15] + " " + smoothed[14]);
    }

    @Test
    void theSpatialSpikeFilterKeepsTheEchoBesideARemovedSpike(@TempDir Path out) throws Exception {
        // Channels 1 and 2 are neighbours in a fan: the spike in 1 goes, the weaker echo in 2, backed by it, stays.
        Ping ping = ping(0);
        setSv(ping, 1, 10, 11, -20);
        setSv(ping, 2, 10, 11, -30);
        run(List.of(ping), out, create(BeamSpikeFilter.class));
        assertTrue(ping.getChannel(1).getDecibelValues()[10] < -100);
        assertEquals(-30, ping.getChannel(2).getDecibelValues()[10], 0.01);
    }

    @Test
    void testOutputsCountCopyAndRemoveChannelsAndTheSyntheticSourceRefusesABadLogSv(@TempDir Path out)
            throws Exception {
        SampleCounter counter = create(SampleCounter.class);
        run(List.of(ping(0), ping(2)), out, counter);
        // Two pings of 12 channels of 30 samples give 720, read from the output parameter after
        // the run.
        assertEquals(2 * 12 * 30, counter.sampleCount.getInt());

        ChannelCopier copier = create(ChannelCopier.class);
        copier.channels.setValue(List.of(2));
        ChannelRemover remover = create(ChannelRemover.class);
        remover.channelsToRemove.setInt(2);
        // Copying channel 2 adds channel 13.
        Ping copied = run(List.of(ping(0)), out, copier).get(0);
        assertNotNull(copied.getChannel(13));
        // The remover runs on the copied ping of 13 channels and leaves 11 records.
        assertEquals(11, run(List.of(copied), out, remover).get(0).getRecords().size());

        // A bad logsv option fails in setOptions, with the value in the message.
        assertEquals("Cannot parse log sv: x", assertThrows(IllegalArgumentException.class,
                () -> new ModelDataSource().setOptions(List.of("logsv=x"))).getMessage());
        ModelDataSource source = new ModelDataSource();
        source.setOptions(List.of("logsv=-60"));
        // The model source supplies its own EchoConfiguration, and its pings take the logsv level.
        assertNotNull(source.getDataSetInfo().getComponent(EchoConfiguration.class));
        assertEquals(-60, source.getPing(0).getChannel(1).getDecibelValues()[5], 1e-3);
        RampSyntheticData ramp = new RampSyntheticData();
        // getDataSetInfo is called before getPing, as with the model source.
        ramp.getDataSetInfo();
        Ping second = ramp.getPing(1);
        assertEquals(Instant.parse("2007-05-27T17:58:51.686Z"), second.getTime());
        // Ping 1's time and its level at sample 5 are fixed values the ramp must reproduce.
        assertEquals(-5, second.getChannel(1).getDecibelValues()[5], 1e-3);
    }
}
