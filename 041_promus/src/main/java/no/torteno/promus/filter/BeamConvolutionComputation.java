/*
 * Replaces every beam of each ping with a convolved copy, using a Convolver built once from the
 * module's kernel type and width. The constructor also reads the transducer configuration XML from
 * the requirement path and keeps its blind zone as a range threshold. For each beam, that range is
 * turned into a sample index and passed to the convolver as a predicate. The original beams are
 * then swapped for the results.
 */
package no.torteno.promus.filter;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.computation.convolution.ConvolutionKernels;
import no.torteno.korona.computation.convolution.Convolver;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.content.beam.Beam;
import no.torteno.korona.data.model.content.beam.SampleBeam;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerSetup;
import no.torteno.tools.xml.XmlReader;

/**
 * Convolves the beams of each ping with the kernel configured in a
 * {@link BeamConvolution}.
 */
final class BeamConvolutionComputation extends Computation
{
    private final float threshold;
    private final Convolver kernel;
    
    BeamConvolutionComputation(BeamConvolution pi, ComputationEnvironment env, DataFormat format)
    {
        super(pi, env, format);
        Path configPath = pi.getRequirementPath(PromusTransducerSetup.transducerInfo);
        PromusTransducerConfig config = new PromusTransducerConfig(
            XmlReader.read(configPath).getRootElement());
        // The blind-zone range, in the same units sampleIndexAt takes, is converted per beam in
        // process.
        this.threshold = config.blindZone.floatValue();
        this.kernel = new Convolver(ConvolutionKernels.create(pi.kernelType.getValue(),
            pi.kernelWidth.floatValue()));
    }
    
    @Override
    protected void process(Ping ping)
    {
        List<SampleBeam> convolved = ping.beams()
            .map(beam -> 
            {
                float spacing = beam.getSampleSpacing();
                // Computed per beam from that beam's own sampling; the predicate on the convolve
                // call compares against it.
                int thresholdIndex = beam.sampleIndexAt(threshold);
                SampleBeam convolution = beam.toSampleBeam();
                kernel.convolve(spacing, beam.getSamples(), convolution.getSamples(), value -> value > thresholdIndex);
                return convolution;
            }).toList();
        
        // The beams are collected with toList before this point, so the stream over the ping's
        // beams has finished before the ping is changed; all Beam items are removed, then the
        // convolved ones are added.
        ping.removeAll(Beam.class);
        ping.addAll(convolved);
    }
}
