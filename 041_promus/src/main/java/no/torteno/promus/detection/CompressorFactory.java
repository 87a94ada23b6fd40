/*
 * Creates a Compressor task for each computation context and input, passing itself as the owner.
 */
package no.torteno.promus.detection;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ComputationTask;
import no.torteno.korona.data.model.DataInput;

final class CompressorFactory extends Computation {

    @Override
    public ComputationTask createTask(ComputationContext context, DataInput input) {
        return new Compressor(this, context, input);
    }

}
