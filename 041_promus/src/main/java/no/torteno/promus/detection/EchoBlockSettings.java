/*
 * Defines settings for echo-block detection: minimum block width and minimum block height, each a
 * count defaulting to 5, exposed after the inherited enabled and name parameters. Both factory
 * methods build an EchoBlockComputation bound to these settings.
 */
package no.torteno.promus.detection;

import java.util.List;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.Job;
import no.torteno.korona.data.model.ComputationInput;
import no.torteno.tools.parameter.Identifier;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.Unit;

public final class EchoBlockSettings extends ComputationModule {

    public final IntParameter minBlockWidth = new IntParameter(
        new Identifier("MinimumBlockWidth", "Minimum block width"),
        5, Unit.COUNT,
        "The minimum width of the echo block (number of beams)"
     );

    public final IntParameter minBlockHeight = new IntParameter(
        new Identifier("MinimumBlockHeight", "Minimum block height"),
        5, Unit.COUNT,
        "The minimum height of the echo block (number of beams)"
     );

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // The list order is the order in which the parameters are returned to callers.
        return List.of(enabledParameter, nameParameter, minBlockWidth, minBlockHeight);
    }

    @Override
    public Computation createComputation(ComputationContext context, ComputationInput data) {
        return new EchoBlockComputation(this, context, data);
    }

    @Override
    public Job createJob(ComputationContext context, ComputationInput data) {
        // A job for this module is the computation itself, so both entry points yield the same
        // kind of object.
        return createComputation(context, data);
    }

}
