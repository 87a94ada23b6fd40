/*
 * Declares the settings for turning a sector grid into phantom channels and creates a PhantomRun
 * that applies them. Radius and beam count set the translation offsets of the oblique phantom
 * beams. Sample distance is the grid spacing every sampler uses, and the two flags add a mean
 * channel and a maximum channel after the beams.
 */
package no.torteno.prombe.phantom2;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.ComputationRun;
import no.torteno.korona.computation.Job;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

public final class PhantomComputation extends Computation {

    /**
     * Offsets run from +radius down to -radius; with one beam the radius is unused and the offset
     * is 0.
     */
    public final FloatValueParameter phantomRadius = new FloatValueParameter(new ParameterName("PhantomRadius", "Phantom radius"), 2.0f, Unit.METRES, "Phantom beams are created equidistantly within plus/minus this distance from the transducer", Validators.atLeast(0.0f));

    public final IntParameter beamCount = new IntParameter(new ParameterName("NumBeams", "Number of phantom beams"), 1, Unit.NONE, "The number of phantom beams", Validators.atLeast(1));

    /**
     * Must be strictly positive, because samplers divide ranges by it.
     */
    public final FloatValueParameter sampleDistance = new FloatValueParameter(new ParameterName("SampleDistance", "Sample distance"), 0.1f, Unit.METRES, "Distance between phantom samples", Validators.greaterThan(0.0f));

    /**
     * Adds a channel numbered directly after the phantom beams.
     */
    public final BooleanParameter includeMean = new BooleanParameter(new ParameterName("IncludeMean", "Include mean"), false, "Include mean over all beams as own channel");

    /**
     * This channel comes after the mean channel when both flags are on.
     */
    public final BooleanParameter includeMax = new BooleanParameter(new ParameterName("IncludeMax", "Include maximum"), false, "Include maximum over all beams as own channel");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(nameParameter, enabledParameter, phantomRadius, beamCount, sampleDistance, includeMean, includeMax);
    }

    @Override
    public ComputationRun createRun(ModuleContainer context, DataContext source) {
        return new PhantomRun(this, context, source);
    }

    @Override
    public Job createJob(ModuleContainer context, DataContext source) {
        // Job and run are the same object, as in the other computations.
        return createRun(context, source);
    }
}
