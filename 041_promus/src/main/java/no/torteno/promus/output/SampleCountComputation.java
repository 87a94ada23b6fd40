/*
 * Adds the sample count of all beams in each ping to the sampleCount parameter of the owning
 * SampleCounting module. The running total is therefore held in that parameter, not in this
 * computation.
 */
package no.torteno.promus.output;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.korona.data.model.Ping;
import no.torteno.korona.data.model.content.beam.Beam;

/**
 * Counts the number of samples received from PROMUS.
 */
final class SampleCountComputation extends Computation
{
    private final SampleCounting sampleCounting;
    
    SampleCountComputation(SampleCounting sampleCounting, ComputationEnvironment env, DataFormat format)
    {
        super(sampleCounting, env, format);
        this.sampleCounting = sampleCounting;
    }
    
    @Override
    protected void process(Ping ping)
    {
        int samplesInPing = ping.beams().mapToInt(Beam::getSampleCount).sum();
        int newSampleCount = sampleCounting.sampleCount.intValue() + samplesInPing;
        // Every computation made from the same module adds to this one parameter, so the total
        // grows across pings and jobs.
        sampleCounting.sampleCount.setIntValue(newSampleCount);
    }
}
