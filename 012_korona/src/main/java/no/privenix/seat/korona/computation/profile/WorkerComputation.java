/*
 * Computation module whose computations are Worker instances built from this module, the
 * parameters and the data input. compute just delegates to createComputation, so both entry points
 * return a new Worker on each call.
 */
package no.privenix.seat.korona.computation.profile;

import no.torteno.korona.computation.AbstractComputation;
import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationModule;
import no.torteno.korona.computation.ComputationParameters;
import no.torteno.korona.data.model.DataInput;

public final class WorkerComputation
		extends
		ComputationModule {
	
	@Override
	public AbstractComputation createComputation(
			final ComputationParameters computationParameters,
			final DataInput input) {
		return new Worker(this, computationParameters, input);
	}
	
	@Override
	public Computation compute(
			final ComputationParameters computationParameters,
			final DataInput input) {
		return createComputation(computationParameters, input);
	}
}
