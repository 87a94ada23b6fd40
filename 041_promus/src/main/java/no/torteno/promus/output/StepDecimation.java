/*
 * Declares a converting module with one step length parameter, 20 by default and constrained to at
 * least 1. The StepDecimationComputation built by newComputation and createJob divides each beam's
 * sample count by this step. It passes the quotient to a beam mean and emits one value per beam.
 */
package no.torteno.promus.output;

import java.util.List;

import no.torteno.korona.computation.ComputationEnvironment;
import no.torteno.korona.computation.ConvertingComputation;
import no.torteno.korona.computation.ConvertingModule;
import no.torteno.korona.computation.Job;
import no.torteno.korona.data.model.DataFormat;
import no.torteno.tools.parameter.Constraints;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterId;
import no.torteno.tools.parameter.Unit;

/**
 * Decimates a data file by a specified step length (samples between
 * decimated samples).
 */
public final class StepDecimation extends ConvertingModule
{
    /** Step length (samples between decimated samples) */
    final IntParameter stepLength = new IntParameter(new ParameterId("StepLength",
        "Step length"), 20, Unit.COUNT, 
        Constraints.atLeast(1),
        "Step length (in samples)");
    
    @Override
    public List<? extends Parameter<?>> getParameters()
    {
        return List.of(nameParameter, enabledParameter, stepLength);
    }

    @Override
    public ConvertingComputation newComputation(ComputationEnvironment env, DataFormat format)
    {
        // The atLeast(1) constraint keeps the computation's integer division by the step from
        // dividing by zero.
        return new StepDecimationComputation(this, env, format);
    }

    @Override
    public Job createJob(ComputationEnvironment env, DataFormat format)
    {
        return newComputation(env, format);
    }
}
