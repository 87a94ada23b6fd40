/*
 * Runs the median spike filter over one channel of one ping and reads the filtered values back in
 * whole decibels. It checks that a sample more than the delta over its window median is replaced,
 * that one exactly at the delta is kept, and that Debug marks a spike with 0 dB instead.
 */
package no.torteno.prombe.module.spike;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.module.PrombeModules;

import org.junit.jupiter.api.Test;

/** Begins behind the licence check (feature 14): the module is created as the engine does once it has passed (PrombeModules). */
class SpikeFilterTest {

    /**
     * Takes Sv in dB. medianHeight is set to 2, and the setup holds only a default SectorGrid.
     */
    static float[] filter(boolean debug, float... svDb) throws Exception {
        SpikeFilterModule module = PrombeModules.create("PrombeMedianSpikeFilterModule", SpikeFilterModule.class);
        module.medianHeight.setInt(2);
        module.debug.setFlag(debug);
        ModuleContainer container = new ModuleContainer();
        container.setCurrentFile(Path.of("pings"), new DataContext(Setup.of(List.of(new SectorGrid())), List.of()));
        container.add(module);
        Ping ping = new Ping(Instant.EPOCH);
        ChannelData data = new ChannelData(1, 120000, 0, 1, new float[svDb.length]);
        data.setSv(svDb);
        ping.addChannel(data);
        container.run(List.of(ping));
        // The channel is fetched from the ping again after the run, so what comes back is whatever
        // the module left in the ping.
        float[] values = ping.getChannel(1).getValues();
        float[] db = new float[values.length];
        for (int i = 0; i < db.length; i++) {
            // Rounding to whole dB lets the tests compare floats exactly; a value that converts
            // back as, say, -65.00001 becomes -65.
            db[i] = Math.round(ChannelData.toDecibels(values[i]));
        }
        return db;
    }

    @Test
    void spikesOverMedianPlusDelta() throws Exception {
        // Sample 3 is 20 dB over the window median (-80), sample 7 exactly the 15 dB delta over it.
        float[] in = {-80, -80, -80, -60, -80, -80, -80, -65, -80, -80, -80};
        float[] out = filter(false, in);
        assertEquals(-80, out[3]);
        // The sample stays at -65. A sample exactly 15 dB over the median is not treated as a
        // spike, so only values strictly over median plus delta are replaced.
        assertEquals(-65, out[7]);
        assertEquals(Arrays.toString(new float[] {-80, -80, -80}), Arrays.toString(Arrays.copyOfRange(out, 0, 3)));

        assertEquals(0, filter(true, in)[3], "with Debug a spike is set to 0 dB");
    }
}
