/*
 * Declares a module that keeps a running sample total in its sampleCount parameter, starting at 0.
 * Every SampleCountComputation returned by newComputation or createJob adds each ping's beam
 * sample count to that same parameter. The value therefore covers all pings processed through the
 * module's computations, not one job.
 */
package no.torteno.promus.output;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.Job;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterId;
import no.torteno.tools.parameter.Unit;

/**
 * Counts the number of samples received from the PROMUS system.
 */
public final class SampleCounting extends ComputationModule
{
    /** Sample count for file */
    public final IntParameter sampleCount = new IntParameter(new ParameterId("SampleCount",
        "Sample count"), 0, Unit.COUNT,
        "File Sample Count");
    
    @Override
    public List<? extends Parameter<?>> getParameters()
    {
        // The count is listed with the other parameters, so it is read and set like any of them.
        return List.of(nameParameter, enabledParameter, sampleCount);
    }

    @Override
    public Computation newComputation(ComputationEnvironment env, DataFormat format)
    {
        return new SampleCountComputation(this, env, format);
    }

    @Override
    public Job createJob(ComputationEnvironment env, DataFormat format)
    {
        return newComputation(env, format);
    }
    
}
