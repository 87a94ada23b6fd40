/*
 * Runs the beam smoother module once over a single nine-sample channel. It checks that a 3-sample
 * top-hat kernel changes only the samples between the blind zone and the bottom. The blind zone
 * reaches the module through an XML transducer file registered as an input of the module
 * container.
 */
package no.torteno.prombe.beamkernel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Path;
import java.time.Instant;
import java.util.List;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.source.DataContext;
import no.torteno.prombe.module.PrombeModules;
import no.torteno.prombe.setup.PrombeTransducer;
import no.torteno.prombe.setup.PrombeTransducerConfig;
import no.torteno.tools.xml.XmlFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Begins behind the licence check (feature 14): the module is created as the engine does once it has passed (PrombeModules). */
class BeamSmootherTest {

    @Test
    void smoothsBetweenBlindZoneAndBottom(@TempDir Path dir) throws Exception {
        PrombeTransducer transducer = new PrombeTransducer();
        // The only setting changed from the defaults; the XML written next carries it to the
        // module.
        transducer.blindZone.setFloat(2f);
        Path file = dir.resolve("PrombeTransducer.xml");
        XmlFiles.write(file, transducer.toElement());

        // Created by module name and typed as BeamKernelComputation, so its kernel settings can be
        // set directly.
        BeamKernelComputation smoother = PrombeModules.create("PrombeBeamSmootherModule", BeamKernelComputation.class);
        smoother.kernelType.setValue("tophat");
        smoother.kernelWidth.setFloat(3f);
        ModuleContainer container = new ModuleContainer();
        // The current file and the transducer input are registered before the module is added and
        // run.
        container.setCurrentFile(Path.of("pings"), new DataContext(List.of("1")));
        container.setInputFile(PrombeTransducerConfig.INFO, file);
        container.add(smoother);
        Ping ping = new Ping(Instant.EPOCH);
        // Channel 1 holds nine samples; the 9s stand on both sides of the range that gets
        // smoothed.
        ping.addChannel(new ChannelData(1, 120000, 0, 1, new float[] {9, 9, 9, 0, 3, 0, 0, 9, 9}));
        // The bottom of channel 1 is set at sample 7.
        ping.setBottomDepth(1, 7);

        // The expected values fit a 3-sample mean cut to samples 3 to 6. Sample 3 gives (0+3)/2 =
        // 1.5, sample 4 gives (0+3+0)/3 = 1, sample 5 gives (3+0+0)/3 = 1 and sample 6 gives
        // (0+0)/2 = 0. The 9s on either side are never averaged in.
        container.run(List.of(ping));

        // Samples 3 to 6 lie after the blind zone (sample 2) and before the bottom (sample 7).
        assertArrayEquals(new float[] {9, 9, 9, 1.5f, 1, 1, 0, 9, 9}, ping.getChannel(1).getValues(), 1e-5f);
    }
}
