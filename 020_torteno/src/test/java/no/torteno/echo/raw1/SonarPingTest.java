package no.torteno.echo.raw1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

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
        List<String> warnings = ProfosTestData.warnings();
        DataFileSet files = new DataFileSet(List.of(raw1, ProfosTestData.DATA.resolve("raw2")), new DataStore(), new CancelToken());
        files.reindex();
        PingCache cache = new PingCache(files, new PingLoader());
        List<DataEntry> entries = files.getFiles();
        assertEquals(5 + 6, entries.size());

        PingPair pair = cache.getPingPair(entries.get(0));
        assertSame(pair.getPrimary(), pair.getOmniPing());
        assertEquals(entries.get(2), pair.getVerticalPing().getEntry());
        assertEquals(4, pair.getPrimary().getFrame().getRows());
        assertEquals(20, pair.getPrimary().getFrame().getColumns());

        // Ping 2 has a transmit power of 0 in sector 2: 4633 is used, reported once for the file.
        cache.getPing(entries.get(1));
        new PingLoader().loadPing(entries.get(1));
        assertEquals(1, warnings.stream().filter(w -> w.startsWith("Changing transmit power from 0 to 4633")).count());
        assertTrue(Float.isFinite(cache.getPing(entries.get(1)).getFrame().getGrid().getValue(1, 9)));

        DataEntry omni = entries.get(5);
        assertEquals("0/omni", omni.getEntryName());
        PingPair transceiver = cache.getPingPair(omni);
        assertEquals(BeamType.VERTICAL, transceiver.getOther().getEntry().getBeamType());
        assertEquals(4, transceiver.getPrimary().getFrame().getRows());
        assertEquals(3, transceiver.getOther().getFrame().getRows());
        assertEquals(360, transceiver.getPrimary().getAngleRange().getEnd(), 1e-6);
    }
}
