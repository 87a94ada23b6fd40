package no.torteno.prombe.phantom2;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationRun;
import no.torteno.korona.computation.Job;
import no.torteno.korona.data.echo.DataSource;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Constraints;
import no.torteno.tools.parameter.Descriptor;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.Unit;

/**
 * Turns sector data into phantom beam channels, plus optional mean and max channels over all
 * sectors.
 */
public final class PhantomComputation extends Computation {

    public final FloatParameter phantomRadius = new FloatParameter(new Descriptor("PhantomRadius", "Phantom radius"), 2.0f, Unit.METERS, Constraints.floatMinimum(0.0f), "Phantom beams are created equidistantly within plus/minus this distance from the transducer");

    /**
     * With 1 beam the radius is ignored and the beam sits at offset 0. Radius 2 with 5 beams gives
     * offsets 2, 1, 0, -1, -2.
     */
    public final IntParameter beamCount = new IntParameter(new Descriptor("NumBeams", "Number of phantom beams"), 1, Unit.NONE, Constraints.intMinimum(1), "The number of phantom beams");

    public final FloatParameter sampleDistance = new FloatParameter(new Descriptor("SampleDistance", "Sample distance"), 0.1f, Unit.METERS, Constraints.floatMinimum(0.0f), "Distance between phantom samples");

    public final BooleanParameter includeMean = new BooleanParameter(new Descriptor("IncludeMean", "Include mean"), false, "Include mean over all beams as own channel");

    public final BooleanParameter includeMax = new BooleanParameter(new Descriptor("IncludeMax", "Include maximum"), false, "Include maximum over all beams as own channel");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // Order in which the parameters are listed.
        return List.of(nameParameter, enabledParameter, phantomRadius, beamCount, sampleDistance, includeMean, includeMax);
    }

    @Override
    public ComputationRun createRun(ComputationContext context, DataSource source) {
        return new PhantomRun(this, context, source);
    }

    @Override
    public Job createJob(ComputationContext context, DataSource source) {
        // The job is the run itself.
        return createRun(context, source);
    }
}
