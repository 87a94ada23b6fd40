/*
 * Runs the beam mode filter over the engine's pings of sectors.dgm, first keeping the vertical
 * pings and then the omni ones. Checks renumbering from 1, the ping times and a single mode
 * warning per file.
 */
package no.torteno.profos.beam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import no.torteno.echo.raw1.Raw1PingFactory;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.DataContext;
import no.torteno.profos.ProfosTestData;
import no.torteno.profos.model.BeamType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BeamModeFilterModuleTest {

    @Test
    void keepsOneBeamTypeNumberedFromOneAndCorrectsTheModeOncePerFile(@TempDir Path dir) throws Exception {
        Path file = ProfosTestData.copy("raw1/sectors.dgm", dir);
        List<String> warnings = ProfosTestData.warnings();
        List<Ping> pings = ProfosTestData.pings(file);
        BeamModeFilterModule filter = new BeamModeFilterModule();
        ModuleContainer container = new ModuleContainer();
        container.add(filter);
        // The container is given the file and its pings before run is called.
        container.setCurrentFile(file, DataContext.of(pings));

        List<Ping> vertical = container.run(pings);
        // Without a setting, the filter keeps the vertical pings, renumbered 1 and 2.
        assertEquals(List.of(1, 2), vertical.stream().map(Ping::getPingNumber).toList());
        assertEquals(List.of(Instant.parse("2024-05-01T08:00:04Z"), Instant.parse("2024-05-01T08:00:08Z")),
                vertical.stream().map(Ping::getTime).toList());

        // Ping 4 says vertical but has the tilts of an omni ping: it is kept as omni.
        filter.typeToKeep.setValue(BeamType.OMNI);
        List<Ping> omni = container.run(pings);
        assertEquals(List.of(1, 2, 3), omni.stream().map(Ping::getPingNumber).toList());
        assertEquals(Instant.parse("2024-05-01T08:00:06Z"), omni.get(2).getTime());
        // Two runs over the same file still give one matching warning, so the mode correction is
        // reported once per file.
        assertEquals(1, warnings.stream().filter(Raw1PingFactory.beamModePredicate()).count());
    }
}
