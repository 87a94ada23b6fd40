/*
 * Reads sonar pings from the raw1 and raw2 test data through a DataFileSet, its index and either a
 * PingCache or a bare PingLoader. It checks how omni and vertical pings are paired, how a zero
 * transmit power is handled, how a late-gated sector fills its row, and that cropping a copy
 * leaves the source unchanged. Each test calls reindex on the file set before reading its entries.
 * Tests that change raw1 work on a copy of it in a temporary folder.
 */
package no.torteno.echo.raw1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import no.torteno.korona.data.DataStore;
import no.torteno.profos.ProfosTestData;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.PingCache;
import no.torteno.profos.model.PingLoader;
import no.torteno.profos.model.PingPair;
import no.torteno.tools.concurrent.CancelToken;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SonarPingTest {

    @Test
    void readsRaw1AndRaw2PingsAndPairsEachOmniPingWithTheNextVerticalOne(@TempDir Path dir) throws Exception {
        Path raw1 = ProfosTestData.copy("raw1", dir);
        // The list is read after loading to count the transmit-power warning.
        List<String> warnings = ProfosTestData.warnings();
        DataFileSet files = new DataFileSet(List.of(raw1, ProfosTestData.DATA.resolve("raw2")), new DataStore(), new CancelToken());
        files.reindex();
        PingCache cache = new PingCache(files, new PingLoader());
        List<DataEntry> entries = files.getFiles();
        // After reindex, both folders together are expected to yield 5 + 6 entries.
        assertEquals(5 + 6, entries.size());

        // For the first entry, the omni ping is the primary, and its vertical partner is entry 2,
        // not the adjacent entry 1.
        PingPair pair = cache.getPingPair(entries.get(0));
        assertSame(pair.getPrimary(), pair.getOmniPing());
        assertEquals(entries.get(2), pair.getVerticalPing().getEntry());
        assertEquals(4, pair.getPrimary().getFrame().getRows());
        assertEquals(20, pair.getPrimary().getFrame().getColumns());

        // Ping 2 has a transmit power of 0 in sector 2: 4633 is used, reported once for the file.
        cache.getPing(entries.get(1));
        // Loading entry 1 through the cache and again through a separate loader must still leave
        // just one matching warning.
        new PingLoader().loadPing(entries.get(1));
        assertEquals(1, warnings.stream().filter(w -> w.startsWith("Changing transmit power from 0 to 4633")).count());
        // Sector index 1, the one with the replaced power, must give a finite value at column 9.
        assertTrue(Float.isFinite(cache.getPing(entries.get(1)).getFrame().getGrid().getValue(1, 9)));

        DataEntry omni = entries.get(5);
        assertEquals("0/omni", omni.getEntryName());
        PingPair transceiver = cache.getPingPair(omni);
        assertEquals(BeamType.VERTICAL, transceiver.getOther().getEntry().getBeamType());
        assertEquals(4, transceiver.getPrimary().getFrame().getRows());
        // Here the omni primary has 4 rows and its vertical partner 3, and the omni angle range
        // ends at 360.
        assertEquals(3, transceiver.getOther().getFrame().getRows());
        assertEquals(360, transceiver.getPrimary().getAngleRange().getEnd(), 1e-6);
    }

    @Test
    void aSectorGatedPastTheReferenceGateGivesAnEmptyRow(@TempDir Path dir) throws Exception {
        Path raw1 = ProfosTestData.copy("raw1", dir);
        // Channel 2's 20 samples start at sample 25, past the end of channel 1's gate (sample 20).
        String sector = "2024-05-01T08:00:00Z RAW1 channel=%d mode=0 direction=%d tilt=5 frequency=26000 power=1000 pulse=0.001"
                + " interval=0.0004 soundspeed=1500 absorption=0.004 offset=%d gain=25 equivalentbeamangle=-12 samples=" + "-45.0,".repeat(19) + "-45.0";
        Files.write(raw1.resolve("sectors.dgm"), List.of("2024-05-01T08:00:00Z PIN0 heading=30 speed=5.0 course=31 soundspeed=1500",
                sector.formatted(1, 0, 0), sector.formatted(2, -90, 25), sector.formatted(3, -180, 0), sector.formatted(4, -270, 0)));
        DataFileSet files = new DataFileSet(List.of(raw1), new DataStore(), new CancelToken());
        files.reindex();
        // The ping is read straight from the loader with no cache. Row 1 holds channel 2's sector.
        float[][] rows = new PingLoader().readPing(files.getFiles().get(0)).getFrame().getGrid().getValues();
        assertEquals(20, rows[1].length);
        // The row keeps its full 20 columns, but every value is negative infinity.
        assertTrue(IntStream.range(0, 20).allMatch(i -> rows[1][i] == Float.NEGATIVE_INFINITY));
    }

    @Test
    void croppingACopyLeavesTheOriginalPingsDatagram() {
        Raw1Ping ping = ProfosTestData.pings(ProfosTestData.DATA.resolve("raw1/sectors.dgm")).get(0).getItems(Raw1Ping.class).get(0);
        ((Raw1Ping) ping.copy()).crop(5, 10);
        assertEquals(0, ping.getDatagram().sampleOffset);
        assertEquals(20, ping.getDatagram().rawSamples.length);
    }
}
