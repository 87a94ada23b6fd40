/*
 * Holds the two size limits for echo blocks and creates the streaming computation that applies
 * them. BlockFilterComputation removes a block when its rowCount is below minBlockWidth or its
 * columnCount is below minBlockHeight.
 */
package no.torteno.promus.filter;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.StreamComputation;
import no.torteno.korona.computation.StreamModule;
import no.torteno.korona.data.echo.DataInput;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterId;
import no.torteno.tools.parameter.Unit;

public class BlockFilterModule extends StreamModule {

    /**
     * Default 5; a block is kept only if neither limit is broken.
     */
    public final IntParameter minBlockWidth = new IntParameter(
        new ParameterId("MinimumBlockWidth", "Minimum block width"), 5, Unit.COUNT,
            "The minimum width of the echo block (number of beams)");

    public final IntParameter minBlockHeight = new IntParameter(
        new ParameterId("MinimumBlockHeight", "Minimum block height"), 5, Unit.COUNT,
            "The minimum height of the echo block (number of beams)");

    @Override
    public StreamComputation createComputation(ComputationContext context, DataInput input) {
        return new BlockFilterComputation(this, context, input);
    }

    /**
     * Delegates to createComputation, so the base-typed factory returns the same
     * BlockFilterComputation.
     */
    @Override
    public Computation createComputationAsBase(ComputationContext context, DataInput input) {
        return createComputation(context, input);
    }
}
