/*
 * Two one-channel pings go through the example runner to a mean-Sv computation with a ping buffer
 * radius of zero. The test checks that each ping gives its own output line, in order.
 */
package no.privenix.api.korona;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import stubs.KoronaApiExample;

class SinglePingModuleComputationTest {

    @Test
    void eachPingReachesTheComputationAsTheCurrentPing() {
        Ping first = new KoronaApiExample.SimplePing(List.of(new KoronaApiExample.SimpleChannel(1, 38000, new double[]{1e-6})));
        Ping second = new KoronaApiExample.SimplePing(List.of(new KoronaApiExample.SimpleChannel(1, 38000, new double[]{1e-4})));
        KoronaApiExample.MeanSvComputation computation = new KoronaApiExample.MeanSvComputation();
        assertEquals(0, computation.getPingBufferRadius());
        KoronaApiExample.run(List.of(first, second), computation);
        // The single samples are linear values: 10·log10(1e-6) gives -60.00 dB and 10·log10(1e-4)
        // gives -40.00 dB. Line separators are normalised so the expected text matches on any
        // platform.
        assertEquals("channel 1 (38000 Hz): mean Sv -60.00 dB\nchannel 1 (38000 Hz): mean Sv -40.00 dB\n",
                computation.out.toString().replace(System.lineSeparator(), "\n"));
    }
}
