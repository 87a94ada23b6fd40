/*
 * Opens a session, runs the plug-in's preprocessing, and reads both the raw and the processed ping
 * files back with PingTextReader to compare them ping by ping. The processed file must be the only
 * one written, under processed/ with the raw file's name. It must also keep the ping count, so an
 * index into either list names the same ping.
 */
package no.torteno.promus.lsss.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingTextReader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.PromusPluginExample;

/**
 * The promus plug-in's preprocessing as its action starts it. It begins behind the feature check
 * (PromusFeature.supports, feature 10): the plug-in is created as the host does once it has passed.
 */
class PromusPreprocessingTest {

    @Test
    void preprocessingWritesTheChainsPingsIntoTheProcessedFolder(@TempDir Path dir) throws Exception {
        PromusPluginExample.Session session = PromusPluginExample.open(dir, Path.of("stubs/data/promus/con1.xml"),
                Path.of("stubs/data/promus/pings.txt"));
        List<Path> written = PromusPluginExample.preprocess(session);
        assertEquals(List.of(dir.resolve("processed/pings.txt")), written);
        List<Ping> raw = PingTextReader.read(dir.resolve("raw/pings.txt"));
        List<Ping> processed = PingTextReader.read(written.getFirst());
        assertEquals(raw.size(), processed.size());
        // The hand-made spike (channel 3 of the second ping, -30 dB at 8 m) is what the temporal spike filter takes
        // out; the bottom beside it stays.
        assertEquals(-30f, raw.get(1).getChannel(3).getDecibelValues()[8], 0.01f);
        // Only an upper bound is checked, so any value the filter gives the spike below -38 dB
        // passes; sample 27 must keep -20 dB.
        assertTrue(processed.get(1).getChannel(3).getDecibelValues()[8] < -38f);
        assertEquals(-20f, processed.get(1).getChannel(3).getDecibelValues()[27], 0.01f);
    }
}
