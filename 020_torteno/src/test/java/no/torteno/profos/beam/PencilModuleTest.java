/*
 * Tests PencilModule by running it over pings read from a text datagram file in a ModuleContainer
 * that holds only that module. convert gives the container the file and a DataContext built from
 * the pings' own channels and the first ping's Pco0Datagram, then runs the pings through it. The
 * first test checks the channel records the module makes. The second checks that a file with its
 * PIN0 lines stripped is refused with a DataException naming the file.
 */
package no.torteno.profos.beam;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagram.Pco0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.source.Setup;
import no.torteno.profos.ProfosTestData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PencilModuleTest {

    private static List<Ping> convert(Path file) {
        List<Ping> pings = ProfosTestData.pings(file);
        ModuleContainer container = new ModuleContainer();
        container.add(new PencilModule());
        // The setup takes its channel list from the pings themselves and the Pco0Datagram of the
        // first ping, so the first ping must carry one; no further sources are given.
        container.setCurrentFile(file, new DataContext(new Setup(DataContext.of(pings).getSetup().getChannels().asList(),
                List.of(pings.get(0).get(Pco0Datagram.class))), List.of()));
        return container.run(pings);
    }

    @Test
    void makesAChannelWithSplitBeamAnglesOfEachPencilBeam() {
        List<Ping> pings = convert(ProfosTestData.DATA.resolve("raw2/transceiver.dgm"));
        assertEquals(3, pings.size());
        List<ChannelData> channels = pings.get(0).getRecords();
        assertEquals(List.of(1, 2), channels.stream().map(ChannelData::getChannel).toList());
        // Channel 1 is tilted -20 and channel 2 -25, in record order.
        assertEquals(List.of(-20f, -25f), channels.stream().map(ChannelData::getTilt).toList());
        assertEquals(90000f, channels.get(1).getFrequency());
        assertEquals(12, channels.get(0).getSampleCount());
        assertNotNull(channels.get(0).getAngles());
        // The angles hold two values per sample, so 12 samples give an array of 24.
        assertEquals(2 * 12, channels.get(0).getAngles().length);
    }

    @Test
    void aPingWithoutPin0IsAnError(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("transceiver.dgm");
        // Dropping every line containing " PIN0 " removes those datagrams, while the rest of the
        // file still reads into pings.
        Files.write(file, Files.readAllLines(ProfosTestData.DATA.resolve("raw2/transceiver.dgm")).stream()
                .filter(line -> !line.contains(" PIN0 ")).toList());
        DataException error = assertThrows(DataException.class, () -> convert(file));
        // The message names the first ping, ping 1, and the full path of the rewritten file.
        assertEquals("No PIN0 datagram for ping 1 in " + file, error.getMessage());
    }
}
