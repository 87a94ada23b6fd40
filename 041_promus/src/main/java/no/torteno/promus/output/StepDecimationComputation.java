/*
 * For each ping, replaces all BeamValue items with one new item per beam. Each new item holds a
 * mean from BeamStatistics, computed with the beam's sample count divided by the step length.
 */
package no.torteno.promus.output;

import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.computation.ConvertingComputation;
import no.torteno.korona.computation.statistics.BeamStatistics;
import no.torteno.korona.data.item.BeamValue;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.korona.data.model.Ping;

/**
 * Computation for {@link StepDecimation}.
 */
final class StepDecimationComputation extends ConvertingComputation
{
    private final StepDecimation decimation;
    
    StepDecimationComputation(StepDecimation decimation, ComputationEnvironment env, DataFormat format)
    {
        super(decimation, env, format);
        this.decimation = decimation;
    }
            
    @Override
    protected void emitSamples(Ping ping)
    {
        ping.removeAll(BeamValue.class);
        ping.beams().forEach(beam -> 
        {
            // Integer division: 1000 samples with step 20 give 50, and fewer samples than the step
            // give 0.
            float mean = BeamStatistics.mean(beam, beam.getSampleCount()/decimation.stepLength.intValue());
            // The channel is narrowed to short, and the other numeric fields are 0.
            ping.add(new BeamValue(ping.getTime(), (short) beam.getChannel(),
                0, mean, 0));
        });
    }
}
