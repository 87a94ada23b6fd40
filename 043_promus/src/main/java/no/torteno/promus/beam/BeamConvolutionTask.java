/*
 * Runs the configured convolution over every ping of a frame and replaces the frame's acoustic
 * data with the smoothed copies. The constructor parses the transducer configuration XML once for
 * the beam width. It also builds one Convolver, which process reuses for every frame and ping.
 */
package no.torteno.promus.beam;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.FrameTask;
import no.torteno.korona.computation.convolution.Convolver;
import no.torteno.korona.computation.convolution.Kernels;
import no.torteno.korona.data.model.DataSource;
import no.torteno.korona.data.model.Frame;
import no.torteno.korona.data.model.acoustic.ping.AcousticData;
import no.torteno.korona.data.model.acoustic.ping.PingData;
import no.torteno.promus.korona.config.PromusFiles;
import no.torteno.promus.korona.config.TransducerConfig;
import no.torteno.tools.xml.XmlFiles;

final class BeamConvolutionTask extends FrameTask {

    private final float beamWidth;
    private final Convolver kernel;

    BeamConvolutionTask(BeamConvolution convolution, ComputationContext context, DataSource input) {
        super(convolution, context, input);
        Path p = convolution.getInputPath(PromusFiles.TRANSDUCER_CONFIG);
        TransducerConfig transducer = new TransducerConfig(XmlFiles.read(p).getRootElement());
        beamWidth = transducer.beamWidth.getFloatValue();
        kernel = new Convolver(Kernels.create(convolution.kernelType.getValue(),
                convolution.kernelWidth.getFloatValue()));
    }

    @Override
    protected void process(Frame frame) {
        List<PingData> pings = frame.pings()
                .map(ping -> {
                    float sampleDistance = ping.getSampleDistance();
                    // getSampleLimit turns the beam width into a sample index for this ping. The
                    // predicate handed to convolve is true only for positions above that index.
                    int threshold = ping.getSampleLimit(beamWidth);
                    // emptyCopy supplies a separate output ping, so the input Sv array is only
                    // read while the output array is written.
                    PingData output = ping.emptyCopy();
                    kernel.convolve(sampleDistance, ping.getSv(), output.getSv(),
                            d -> d > threshold
                    );
                    return output;
                })
                .toList();
        // The stream has already been collected by toList, so removing the old acoustic data here
        // cannot disturb the pings being read.
        frame.removeAll(AcousticData.class);
        frame.addAll(pings);
    }
}
