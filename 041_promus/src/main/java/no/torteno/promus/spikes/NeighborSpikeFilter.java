/*
 * Holds the two settings of the neighbour-ping spike filter and builds a NeighborSpikeComputation
 * for a data set. The computation reads both parameters from this instance for every sample it
 * checks.
 */
package no.torteno.promus.spikes;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.PingComputation;
import no.torteno.korona.computation.PingComputationDefinition;
import no.torteno.korona.data.model.DataSet;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterId;
import no.torteno.tools.parameters.Unit;

public final class NeighborSpikeFilter extends PingComputationDefinition {
    /**
     * The computation only considers samples strictly greater than this value. The default is -38
     * dB.
     */
    public final FloatParameter spikeThreshold
    = new FloatParameter(
        new ParameterId("SpikeThreshold", "Spike threshold"),
        -38, Unit.DECIBEL,
        "The sample to be removed must have a value higher than this "
        + "value");
    /**
     * Both neighbouring pings must be strictly below the sample value minus this height at the
     * same range. With the default of 5 dB, a -30 dB peak needs both neighbours under -35 dB.
     */
    public final FloatParameter spikeHeight
        = new FloatParameter(
            new ParameterId("SpikeHeight", "Spike height"),
            5, Unit.DECIBEL,
            "The value before and after the current sample (in time) must be "
            + "this much less than the peak value");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(inputParameter, outputParameter,
            spikeThreshold,
            spikeHeight);
    }

    @Override
    public PingComputation createComputation(
            ComputationContext context, DataSet data) {
        return new NeighborSpikeComputation(this, context, data);
    }
}
