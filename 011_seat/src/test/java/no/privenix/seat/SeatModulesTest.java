/*
 * Drives the plug-in's modules end to end. Each test writes pings as text, runs one module by name
 * in a ModuleContainer and checks the files it wrote or the items it added to the pings. The
 * gridding test reads JSON from the temporary directory, and the incoherence test reads
 * NoiseRecord items. The calibration test round-trips a CalibrationList through XML without
 * running any module.
 */
package no.privenix.seat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import no.privenix.seat.calibration.Calibration;
import no.privenix.seat.calibration.CalibrationList;
import no.privenix.seat.calibration.CalibrationSphere;
import no.privenix.seat.gridding.CategorizationGridding;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.calibration.ChannelCalibrations;
import no.torteno.korona.data.derived.noise.NoiseRecord;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.xml.XmlReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The seat jobs as stubs.SeatExample joins them. Like the example, the tests begin behind the licence check
 * (SeatModule.isSupported): they create the plug-in as the engine does once it has passed.
 */
class SeatModulesTest {

    /**
     * A fresh directory per test; run writes pings.txt here, and the gridding output lands here as
     * well.
     */
    @TempDir
    Path dir;

    /** Runs the plug-in's module of that name over the pings written to a ping file, as the engine does. */
    private List<Ping> run(String moduleName, String pingText, Consumer<SimplePingModule> settings) throws Exception {
        // Finds the module by its registered name, as the engine does; orElseThrow fails the test
        // with NoSuchElementException when no module has that name.
        ModuleInfoCollector collector = new ModuleInfoCollector();
        new SeatModule().createPlugin().addModuleInfos(collector);
        ModuleInfoCollector.ModuleInfo info = collector.getModuleInfos().stream()
                .filter(i -> i.name().getName().equals(moduleName)).findFirst().orElseThrow();
        // The module type needs a no-argument constructor; the settings are applied before the
        // container sees the module.
        SimplePingModule module = info.type().getDeclaredConstructor().newInstance();
        settings.accept(module);
        // The ping file's name becomes the start of each gridding output name, followed by the
        // span's time.
        Path file = Files.writeString(dir.resolve("pings.txt"), pingText);
        List<Ping> pings = PingTextReader.read(file);
        ModuleContainer container = new ModuleContainer();
        container.add(module);
        // The context is built from the same pings, so categories declared in the ping text are
        // known when the module is constructed.
        container.setCurrentFile(file, DataContext.of(pings));
        // Modules add their items to these same Ping objects, which is why run returns them.
        container.run(pings);
        return pings;
    }

    @Test
    void griddingWritesOneJsonPerSpanWithoutIgnorableCategories() throws Exception {
        // Every ping declares both categories, so both are in the context, and the setting below
        // ignores only junk.
        String categories = " category herring 0 2 category junk 2 4\n";
        run("CategorizationGriddingModule",
                "2026-06-01T12:00:10Z 1 38000 -50 -50 -50 -50 position 60.5 5.25 distance 10" + categories
                        + "2026-06-01T12:00:40Z 1 38000 -50 -50 -50 -50" + categories
                        + "2026-06-01T12:01:10Z 1 38000 -40 -40 -40 -40" + categories,
                module -> {
                    CategorizationGridding gridding = (CategorizationGridding) module;
                    gridding.outputDirectory.setValue(Optional.of(dir));
                    gridding.verticalGridSize.setValue(2f);
                    gridding.ignorableCategories.setValue(List.of("junk"));
                });

        // The file is named after the ping file and the time of the span's first ping, in UTC.
        JsonNode first = new JsonMapper().readTree(dir.resolve("pings.txt-2026-06-01_120010.json").toFile());
        assertTrue(Files.exists(dir.resolve("pings.txt-2026-06-01_120110.json")));
        assertEquals("2026-06-01T12:00:10Z", first.get("time").asText());
        assertEquals(60.5, first.get("latitude").asDouble());
        assertEquals(1, first.get("pingCount").asInt());
        assertEquals(30.0, first.get("duration").asDouble());
        // Only the herring cell: the junk cell has nothing but an ignorable category and is left out.
        JsonNode cells = first.get("cells");
        assertEquals(1, cells.size());
        assertEquals(0.0, cells.get(0).get("startDepth").asDouble());
        assertFalse(cells.get(0).get("sa").has("junk"));
        // -50 dB is 1e-5 in linear Sv; the expected herring sA is that value times SV_SCALE times
        // 2.
        double sa = ChannelData.SV_SCALE * 1e-5 * 2;
        // The file holds two decimals, so the expectation is rounded the same way and compared
        // within 0.02.
        assertEquals(Math.round(sa * 100) / 100.0, cells.get(0).get("sa").get("herring").asDouble(), 0.02);
    }

    @Test
    void incoherenceIsTheChangeFromThePreviousPingOverTheReference() throws Exception {
        // Each ping has ten shallow samples at -30 and five deep ones at -60. The third ping's
        // -56.9897 dB is 10·log10(2e-6), which is 3.0103 dB above -60, so each deep sample's
        // linear Sv doubles.
        String deep = " -60 -60 -60 -60 -60";
        String shallow = "-30 -30 -30 -30 -30 -30 -30 -30 -30 -30";
        // The third ping doubles the linear Sv past 10 m: (2P - P) over the reference 0.9 P + 0.1 * 2P gives 1 / 1.1.
        List<Ping> pings = run("PingIncoherenceModule",
                "2026-06-01T12:00:00Z 1 38000 " + shallow + deep + " noise -150\n"
                        + "2026-06-01T12:00:01Z 1 38000 " + shallow + deep + " noise -150\n"
                        + "2026-06-01T12:00:02Z 1 38000 " + shallow + deep.replace("-60", "-56.9897") + " noise -150\n",
                module -> { });

        // One NoiseRecord per ping carries both the incoherence value and the noise level taken
        // from the ping text.
        List<Float> values = pings.stream().map(p -> p.getItems(NoiseRecord.class).get(0).getValue()).toList();
        // The first ping has no previous ping, and the second repeats it; both give 0.
        assertEquals(0f, values.get(0));
        assertEquals(0f, values.get(1));
        assertEquals(1 / 1.1, values.get(2), 1e-4);
        assertEquals(-150f, pings.get(2).getItems(NoiseRecord.class).get(0).getNoiseLevel());
    }

    @Test
    void calibrationsRoundTripWithDefaultsForMissingFrequencies() throws Exception {
        // TSDeviation is not a number, so the parser must skip it rather than fail.
        CalibrationList list = new CalibrationList(XmlReader.parse("""
                <calibrations><calibration><parameters>
                <parameter name="Frequency">38000</parameter>
                <parameter name="TSGain">25.6</parameter>
                <parameter name="TSDeviation">not a number</parameter>
                </parameters></calibration></calibrations>"""));
        // The ping file has channels at 38000 and 120000 Hz; the import adds a calibration only
        // for 120000, the frequency the list lacks, giving two in all.
        list.importFrom(ChannelCalibrations.of(DataContext.of(PingTextReader.read(Files.writeString(dir.resolve("p.txt"),
                "2026-06-01T12:00:00Z 1 38000 -60\n2026-06-01T12:00:00Z 2 120000 -60\n")))));

        // The list is serialised, formatted as text, parsed and rebuilt, so each check below has
        // survived XML.
        CalibrationList read = new CalibrationList(XmlReader.parse(XmlReader.format(list.toXml())));
        List<Calibration> calibrations = read.getCalibrations();
        assertEquals(2, calibrations.size());
        assertEquals(25.6f, calibrations.get(0).tsGain.getValue());
        // The invalid value was ignored: the default stays.
        assertEquals(3f, calibrations.get(0).tsDeviation.getValue());
        // Each frequency gets its own sphere: WC38_1 at 38000 Hz and Cu60 at the imported 120000
        // Hz.
        assertEquals(CalibrationSphere.WC38_1, calibrations.get(0).getSphere());
        assertEquals(120000, calibrations.get(1).getFrequency());
        assertEquals(CalibrationSphere.Cu60, calibrations.get(1).getSphere());
    }
}
