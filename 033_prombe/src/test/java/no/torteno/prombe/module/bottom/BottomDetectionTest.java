/*
 * Runs the bottom detection module on hand-built pings and checks the Bottom the module attaches
 * to the ping. Each beam is a flat Sv profile with one sharp echo, and the container's setup is
 * made of the given components. Data without a SectorGrid must be refused.
 */
package no.torteno.prombe.module.bottom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.ping.Bottom;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.module.PrombeModules;

import org.junit.jupiter.api.Test;

/** Begins behind the licence check (feature 14): the module is created as the engine does once it has passed (PrombeModules). */
class BottomDetectionTest {

    /**
     * Sixty samples at -80 dB, with the echo peak of -18 dB at echoAt, -45 dB just before it and
     * -25 dB just after it; echoAt must lie in 1..58 or the writes go out of bounds.
     */
    static ChannelData beam(int channel, int echoAt) {
        float[] sv = new float[60];
        java.util.Arrays.fill(sv, -80);
        sv[echoAt - 1] = -45;
        sv[echoAt] = -18;
        sv[echoAt + 1] = -25;
        ChannelData data = new ChannelData(channel, 120000, 0, 1, new float[0]);
        data.setSv(sv);
        return data;
    }

    /**
     * The module looks for its sector grid among the setup's components, so an empty list gives a
     * setup the module rejects when it runs.
     */
    static ModuleContainer container(List<?> components) throws Exception {
        ModuleContainer container = new ModuleContainer();
        container.setCurrentFile(Path.of("pings"), new DataContext(Setup.of(components), List.of()));
        container.add(PrombeModules.create("PrombeBottomModule", BottomDetectionModule.class));
        return container;
    }

    @Test
    void bottomOnTheReferenceBeamProjectedAndBackstepped() throws Exception {
        // Sectors 255-265 (260), 265-275 (270), 275-285 (280); without reference beams the 270 sector is the reference.
        SectorGrid grid = new SectorGrid(List.of(255f, 265f, 275f, 285f), 1L);
        Ping ping = new Ping(Instant.EPOCH);
        ping.addChannel(beam(1, 42));
        ping.addChannel(beam(2, 41));
        ping.addChannel(beam(3, 50));

        // The module writes its result into the ping itself, which is why the Bottom is read back
        // from that same ping.
        container(List.of(grid)).run(List.of(ping));
        Bottom bottom = ping.get(Bottom.class);

        // Sector 2 echoes at 41 m and steps back to 40 m (-45 dB is over 0.001 of the echo); sector 1 is searched from
        // 41 / cos(10 degrees) = 41.6 m on, sector 3 the same, each stepping back from its echo.
        assertEquals(List.of(41f, 40f, 49f), List.of(bottom.getRanges()[0], bottom.getRanges()[1], bottom.getRanges()[2]));
    }

    @Test
    void dataWithoutSectorGridIsRefused() throws Exception {
        ModuleContainer container = container(List.of());
        var error = assertThrows(IllegalStateException.class,
                () -> container.run(List.of(new Ping(Instant.EPOCH))));
        assertEquals("Not PROMBE data", error.getMessage());
    }
}
