/*
 * Exercises reading beam pings: switching the echo type, index files that number pings on across
 * folders, a ping missing its time block, and an SP format found after a block of another type.
 * The byte tests build or cut raw streams of size-prefixed blocks, laid out as their comments
 * describe.
 */
package no.torteno.beam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import no.torteno.beam.index.IndexCreator;
import no.torteno.beam.index.SonarFileRef;
import no.torteno.beam.index.SonarFrame;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.DataStore;
import no.torteno.korona.data.io.index.IndexRecord;
import no.torteno.korona.data.util.DataDefaults;
import no.torteno.profos.ProfosTestData;
import no.torteno.profos.model.BeamType;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.DataFileSet;
import no.torteno.profos.model.EchoType;
import no.torteno.profos.model.PingLoader;
import no.torteno.tools.concurrent.CancelToken;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Sh80Test {

    @Test
    void readsPingsInSvAndTs() throws Exception {
        DataFileSet files = new DataFileSet(ProfosTestData.DATA.resolve("sh80/a"), new CancelToken());
        files.reindex();
        DataEntry entry = files.getFiles().get(0);
        PingLoader loader = new PingLoader();
        float sv = loader.readPing(entry).getFrame().getGrid().getValue(25, 11);
        // Changing the loader's echo type makes the next readPing of the same entry give a
        // different value at row 25, column 11.
        loader.getEchoType().setValue(EchoType.TS);
        float ts = loader.readPing(entry).getFrame().getGrid().getValue(25, 11);
        assertEquals(BeamType.OMNI, entry.getBeamType());
        // Rows are beams here, so an omni ping of this set has 64 of them.
        assertEquals(64, loader.readPing(entry).getFrame().getRows());
        assertNotEquals(sv, ts);
        assertEquals(BeamType.VERTICAL, files.getFiles().get(1).getBeamType());
    }

    @Test
    void createIdxNumbersOnFromFolderToFolderAndReadsBack(@TempDir Path dir) throws Exception {
        DataStore store = new DataStore();
        List<SonarFileRef> refs = List.of(new SonarFileRef(ProfosTestData.copy("sh80/a", dir), store),
                new SonarFileRef(ProfosTestData.copy("sh80/b", dir), store));
        new IndexCreator(store, refs).createIndexes(null);
        // Each folder gets its own index file, named after the folder.
        assertEquals(List.of(true, true), List.of(Files.exists(dir.resolve("a.idx")), Files.exists(dir.resolve("b.idx"))));
        SonarFrame b = (SonarFrame) refs.get(1).open(DataDefaults.defaults(), new CancelToken());
        // Folder b's records go on from folder a's numbering, as 4 and 5, rather than starting
        // again.
        assertEquals(List.of(4L, 5L), b.getRecords().stream().map(r -> ((IndexRecord) r).getSequence()).toList());
        assertEquals("ping005.dat", b.getFiles().get(1).getEntryName());
    }

    @Test
    void aPingWithoutItsTimeRecordIsIncomplete(@TempDir Path dir) throws Exception {
        byte[] ping = Files.readAllBytes(ProfosTestData.DATA.resolve("sh80/a/ping001.dat"));
        // Blocks: start of ping (4 + 132 bytes), position (4 + 44), time (4 + 12), TVG.
        byte[] withoutTime = new byte[ping.length - 16];
        // The first 184 bytes are the start-of-ping block (4 + 132) and the position block (4 +
        // 44). Bytes 184 to 200 are the 16-byte time block, which is dropped here.
        System.arraycopy(ping, 0, withoutTime, 0, 184);
        System.arraycopy(ping, 200, withoutTime, 184, ping.length - 200);
        Files.createDirectories(dir.resolve("c"));
        Files.write(dir.resolve("c/ping.dat"), withoutTime);
        DataFileSet files = new DataFileSet(dir.resolve("c"), new CancelToken());
        DataException error = assertThrows(DataException.class, () -> new PingLoader().readPing(files.getFiles().get(0)));
        assertEquals("Incomplete ping data", error.getMessage());
        // The four bytes at offset 184 hold 12 in little-endian order, the size prefix of the time
        // block, confirming that the cut starts exactly at that block.
        assertEquals(Arrays.toString(new byte[] {12, 0, 0, 0}), Arrays.toString(Arrays.copyOfRange(ping, 184, 188)));
    }

    @Test
    void spBeamFormatIsFoundPastABlockOfAnotherType(@TempDir Path dir) throws Exception {
        // Blocks: SP start of ping (type 1 and 27 shorts), position, beam row 0, time, beam row 1 (64 amplitudes of 100).
        ByteBuffer ping = ByteBuffer.allocate(4 + 56 + 4 + 44 + 2 * (4 + 132) + 4 + 12).order(ByteOrder.LITTLE_ENDIAN);
        // The start block is size 56, type 1 as a short, then 54 zero bytes. The position block is
        // size 44, type 104 as an int, then 40 zero bytes.
        ping.putInt(56).putShort((short) 1).put(new byte[54]).putInt(44).putInt(104).put(new byte[40]);
        for (int row = 0; row < 2; row++) {
            if (row == 1) {
                // Placing the time block between the rows means that row 1 follows a block of
                // another type.
                ping.putInt(12).putInt(105).putLong(1714550400000L);
            }
            ping.putInt(132).putShort((short) 4).putShort((short) row);
            IntStream.range(0, 64).forEach(beam -> ping.putShort((short) 100));
        }
        Files.createDirectories(dir.resolve("sp"));
        Files.write(dir.resolve("sp/ping.dat"), ping.array());
        DataFileSet files = new DataFileSet(dir.resolve("sp"), new CancelToken());
        // The two beam rows give two columns, one per sample row.
        assertEquals(2, new PingLoader().readPing(files.getFiles().get(0)).getFrame().getColumns());
    }
}
