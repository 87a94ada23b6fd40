/*
 * Tests four analysis modules, each created from the module info the plug-in registers and run
 * over synthetic pings in a ModuleContainer. Every ping has a 38000 Hz channel of 20 samples
 * alternating between two linear values, at whole-second offsets from T0. Each test reads the
 * module's CSV through renderToString. Changing a parameter after a run changes the next render
 * without another run.
 */
package no.privenix.remote.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import no.privenix.remote.analysis.display.DisplayModule;
import no.privenix.remote.analysis.eggs.EggsAndLarvaeModule;
import no.privenix.remote.export.ParameterSeriesWriter;
import no.privenix.remote.stats.DepthRangeWriter;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.data.model.Detection;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.tools.param.ParameterException;

import org.junit.jupiter.api.Test;

/**
 * Each module is created from the class the plug-in registers and run by the engine stand-in, as the engine does.
 * The tests begin behind the service's licence check: they create the plug-in as the engine does once it has passed.
 */
class RemoteAnalysisModulesTest {

    private static final Instant T0 = Instant.parse("2024-05-01T10:00:01Z");

    /**
     * Picks the registered info whose type matches and calls its no-argument constructor; a module
     * the plug-in does not register makes orElseThrow throw NoSuchElementException.
     */
    private static <T extends SimplePingModule> T create(Class<T> type) throws Exception {
        ModuleInfoCollector collector = new ModuleInfoCollector();
        new LsssRemoteModuleService().createPlugin().addModuleInfos(collector);
        var info = collector.getModuleInfos().stream().filter(i -> i.type() == type).findFirst().orElseThrow();
        return type.cast(info.type().getDeclaredConstructor().newInstance());
    }

    /** Channel 1 with 20 samples 1 m apart: even samples hold low, odd samples high (linear values). */
    private static Ping ping(int second, float low, float high) {
        Ping ping = new Ping(T0.plusSeconds(second));
        float[] values = new float[20];
        for (int i = 0; i < values.length; i++) {
            // Even indices get low and odd get high, so a range covering both averages
            // (low+high)/2 in linear terms.
            values[i] = i % 2 == 0 ? low : high;
        }
        ping.addChannel(new ChannelData(1, 38000, 0, 1, values));
        return ping;
    }

    private static void run(List<Ping> pings, SimplePingModule... modules) {
        ModuleContainer container = new ModuleContainer();
        for (SimplePingModule module : modules) {
            container.add(module);
        }
        container.run(pings);
    }

    @Test
    void eggsAndLarvaeWritesOneRowPerTimeStep() throws Exception {
        EggsAndLarvaeModule module = create(EggsAndLarvaeModule.class);
        // With pingCount 2, the pings at 0 and 2 s make the first row and the ping at 4 s the
        // second, giving a header plus two lines.
        module.pingCount.setText("2");
        List<Ping> pings = List.of(ping(0, 2, 4), ping(2, 2, 4), ping(4, 2, 4));
        float[] hz = {38000, 45000, 52000, 59000, 66000};
        ChannelData[] spectrum = new ChannelData[hz.length];
        for (int i = 0; i < hz.length; i++) {
            float[] values = new float[20];
            java.util.Arrays.fill(values, 1 + i);
            spectrum[i] = new ChannelData(1, hz[i], 0, 1, values);
        }
        pings.forEach(p -> p.setBroadbandData(1, new BroadbandData(hz, spectrum)));

        run(pings, module);

        String[] lines = module.renderToString().split("\n");
        assertEquals("time,mean10-20,sigma10-20,spectreMean10-20,spectreSigma10-20,slope10-20", lines[0]);
        assertEquals(3, lines.length);
        // The mean of samples 2 and 4 is 3.0, and both rows get it; the first row's sigma is 1.0.
        assertTrue(lines[1].startsWith("2024-05-01T10:00:01Z,3.0,1.0,"), lines[1]);
        assertTrue(lines[2].startsWith("2024-05-01T10:00:05Z,3.0,1.1,"), lines[2]);
        assertTrue(!lines[1].contains("NaN"), lines[1]);
    }

    @Test
    void depthRangesMustBeMinMaxPairs() throws Exception {
        EggsAndLarvaeModule module = create(EggsAndLarvaeModule.class);
        module.depthRanges.setText("5,10,20,30");
        assertEquals(List.of(5f, 10f, 20f, 30f), module.depthRanges.getValue());
        // A list with an odd count is rejected, and the earlier list stays in place.
        assertThrows(ParameterException.class, () -> module.depthRanges.setText("5,10,20"));
        assertEquals(List.of(5f, 10f, 20f, 30f), module.depthRanges.getValue());
    }

    @Test
    void schoolAnalysisWritesEachValidDetection() throws Exception {
        ParameterSeriesWriter module = create(ParameterSeriesWriter.class);
        Ping first = ping(0, 1, 1);
        // Sv goes in as a linear value via toLinear and comes back out as -58.2 dB. The second
        // detection, flagged false, is left out of the output.
        first.addItem(new Detection(T0, ChannelData.toLinear(-58.2f), 35.5f, 6.2f, 180.4f, true));
        Ping second = ping(2, 1, 1);
        second.addItem(new Detection(T0.plusSeconds(2), ChannelData.toLinear(-61f), 12f, 3.1f, 30.5f, false));

        run(List.of(first, second), module);
        assertEquals("time,Sv,length,height,area\n2024-05-01T10:00:01Z,-58.2,35.5,6.2,180.4\n", module.renderToString());

        // Clearing the height flag drops the height column on the next render, with no new run.
        module.heightOption.setFlag(false);
        assertEquals("time,Sv,length,area\n2024-05-01T10:00:01Z,-58.2,35.5,180.4\n", module.renderToString());
    }

    @Test
    void statisticsWritesMinMaxMeanPerRange() throws Exception {
        DepthRangeWriter module = create(DepthRangeWriter.class);
        module.pingCount.setText("2");
        module.decimalPlaces.setText("1");
        module.commentEnabled.setFlag(true);
        // -70 dB and -60 dB as linear values (1e-7 and 1e-6), so the first two pings alternate
        // between them and the third holds only the low value.
        float low = ChannelData.toLinear(-70);
        float high = ChannelData.toLinear(-60);

        run(List.of(ping(0, low, high), ping(2, low, high), ping(4, low, low)), module);
        // The first row's mean is taken in linear terms: (1e-7 + 1e-6) / 2 = 5.5e-7, and 10·log10
        // of that is -62.6. The second row holds only -70 dB samples.
        assertEquals("""
                #PingCount=2
                date,time,min10-20,max10-20,mean10-20
                2024-05-01,10:00:01,-70,-60,-62.6
                ,10:00:05,-70,-70,-70
                """, module.renderToString());

        // Rows whose ranges all have a mean below the threshold keep their columns but show no values.
        module.meanThreshold.setText("-65");
        // The second row's mean of -70 is below -65, so its values are blanked; the first row's
        // -62.6 is above the threshold and stays.
        assertEquals("""
                #PingCount=2
                date,time,min10-20,max10-20,mean10-20
                2024-05-01,10:00:01,-70,-60,-62.6
                ,10:00:05,,,
                """, module.renderToString());
    }

    @Test
    void displayShowsEachAnalysisModulesCsv() throws Exception {
        DepthRangeWriter statistics = create(DepthRangeWriter.class);
        statistics.analysisName.setValue("statistics");
        ParameterSeriesWriter schools = create(ParameterSeriesWriter.class);
        schools.analysisName.setValue("schools");
        DisplayModule display = create(DisplayModule.class);
        // A one-element array lets the lambda on the event thread hand back the component it gets.
        JTabbedPane[] tabs = new JTabbedPane[1];
        SwingUtilities.invokeAndWait(() -> tabs[0] = (JTabbedPane) display.getComponent());

        // The display runs after the two writers in the same container and shows one tab per
        // analysis module, titled by analysisName, in the order the modules were added.
        run(List.of(ping(0, 1, 2), ping(2, 1, 2)), statistics, schools, display);

        // The tab checks run on the event thread, after any updates the run queued there.
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(2, tabs[0].getTabCount());
            assertEquals("statistics", tabs[0].getTitleAt(0));
            assertEquals("schools", tabs[0].getTitleAt(1));
            assertEquals(statistics.renderToString(), text(tabs[0], 0));
            assertEquals(schools.renderToString(), text(tabs[0], 1));
        });
    }

    private static String text(JTabbedPane tabs, int index) {
        // Each tab is a scroll pane whose view is the text area that holds the CSV.
        return ((JTextArea) ((JScrollPane) tabs.getComponentAt(index)).getViewport().getView()).getText();
    }
}
