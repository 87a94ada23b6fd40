/*
 * Per ping, replaces every channel's samples with a kernel-convolved copy, limiting the
 * convolution to an index window set by the blind zone, the bottom depth and the two mask flags.
 * The constructor reads the transducer config and builds the convolver once, and process reuses
 * both for each ping.
 */
package no.torteno.prombe.beamkernel;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ComputationRun;
import no.torteno.korona.computation.kernel.Convolver;
import no.torteno.korona.computation.kernel.Kernels;
import no.torteno.korona.data.source.DataContext;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.korona.data.ping.Bottom;
import no.torteno.prombe.setup.PrombeTransducer;
import no.torteno.prombe.setup.PrombeTransducerConfig;
import no.torteno.tools.xml.XmlFiles;

import lombok.SneakyThrows;

final class BeamKernelRun extends ComputationRun {

    private final BeamKernelComputation settings;
    private final float sampleSpacing;
    private final Convolver kernel;

    /**
     * Checked exceptions from reading the XML config leave the constructor unchecked.
     */
    @SneakyThrows
    BeamKernelRun(BeamKernelComputation computation, ModuleContainer context, DataContext source) {
        super(computation, context, source);
        this.settings = computation;

        Path transduceConfigPath = computation.getInputFile(PrombeTransducerConfig.INFO);
        // sampleSpacing holds the config's blindZone value; its sample index is the window's lower
        // bound unless pelagic samples are masked.
        this.sampleSpacing = new PrombeTransducer(XmlFiles.read(transduceConfigPath).getRootElement()).blindZone.getValue();
        this.kernel = new Convolver(Kernels.create(computation.kernelType.getValue(), computation.kernelWidth.getValue()));
    }

    @Override
    protected void process(Ping data) {
        final Bottom bottomData = data.get(Bottom.class);

        List<ChannelData> convolvedChannels = data.streamChannelData().map((b) -> {
            final float W = b.getSampleDistance();
            final int firstIdx = b.getSampleIndex(sampleSpacing);
            // Bottom depths are indexed by 1-based channel number; with no Bottom item the bound
            // is Integer.MAX_VALUE, so masking pelagic samples without a bottom leaves an empty
            // window.
            final int lastIdx = (bottomData != null) ? b.getSampleIndex(bottomData.getDepths()[b.getChannel() - 1]) : Integer.MAX_VALUE;
            final int firstUsedIndex = settings.maskPelagic.getValue() ? lastIdx : firstIdx;
            final int lastUsedIndex = settings.maskBottom.getValue() ? lastIdx : Integer.MAX_VALUE;

            final ChannelData rv = b.copy();
            /*
             * output: rv
             * input: b (also klon have same values here!)
             */
            kernel.convolve(W, b.getValues(), rv.getValues(), (s) -> {
                // Both bounds are exclusive: with firstUsedIndex 10 and lastUsedIndex 50, only
                // indices 11 to 49 pass.
                return (s > firstUsedIndex) && (s < lastUsedIndex);
            });
            return rv;
        }).toList();

        // The new list is fully collected before the old channels are removed, since the stream
        // reads them from the same ping.
        data.removeAll(ChannelData.class);
        data.addAll(convolvedChannels);
    }

}
