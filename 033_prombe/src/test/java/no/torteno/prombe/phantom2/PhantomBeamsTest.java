/*
 * Runs the phantom beam computation over two synthetic pings in a module container, then checks
 * the channels it adds and the sample distance they carry. The container gets the generator's
 * data-set info through setCurrentFile before the module is added and run. The results are read
 * from the container's data context and from the same ping list passed to run.
 */
package no.torteno.prombe.phantom2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.Channel;
import no.torteno.korona.data.source.DataContext;
import no.torteno.prombe.beams.SectorGrid;
import no.torteno.prombe.module.PrombeModules;
import no.torteno.prombe.phantom.PhantomGenerator;
import no.torteno.tools.param.ParameterException;

import org.junit.jupiter.api.Test;

/** Begins behind the licence check (feature 14): the module is created as the engine does once it has passed (PrombeModules). */
class PhantomBeamsTest {

    @Test
    void phantomChannelsWithinRadius() throws Exception {
        PhantomGenerator source = new PhantomGenerator();
        PhantomComputation phantom = PrombeModules.create("PrombePhantomModule", PhantomComputation.class);
        // Three beams plus the mean and max flags make five channels: one for each y offset (2.0,
        // 0.0, -2.0), then the average and the max.
        phantom.beamCount.setInt(3);
        phantom.includeMean.setFlag(true);
        phantom.includeMax.setFlag(true);
        ModuleContainer container = new ModuleContainer();
        container.setCurrentFile(Path.of("synthetic"), new DataContext(source.getDataSetInfo(), List.of()));
        container.add(phantom);

        List<Ping> out = source.getPings(2);
        // The list given to run is inspected afterwards, so the new channels are expected on these
        // same ping objects.
        container.run(out);

        var setup = container.getDataContext().getSetup();
        assertEquals(List.of("PROMBE phantom: y=2.0", "PROMBE phantom: y=0.0", "PROMBE phantom: y=-2.0",
                "PROMBE phantom: average", "PROMBE phantom: max"),
                setup.getChannels().asList().stream().map(Channel::getName).toList());
        // The phantom setup carries no SectorGrid component.
        assertEquals(null, setup.getComponent(SectorGrid.class));
        assertEquals(5, out.get(1).streamChannelData().count());
        assertEquals(0.1f, out.get(1).getChannel(2).getSampleDistance());
    }

    @Test
    void refusesSampleDistanceZero() throws Exception {
        // The samplers divide the beam range by the sample distance.
        PhantomComputation phantom = PrombeModules.create("PrombePhantomModule", PhantomComputation.class);
        // The zero is refused at the setter, before any run could divide by it.
        assertThrows(ParameterException.class, () -> phantom.sampleDistance.setFloat(0f));
    }
}
