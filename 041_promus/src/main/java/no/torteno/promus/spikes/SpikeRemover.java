/*
 * Holds the settings of an in-place spike remover and builds a SpikeRemoverComputation for a data
 * set. Unlike the neighbour-ping filter, that computation compares each sample with adjacent
 * channels inside the same ping.
 */
package no.torteno.promus.spikes;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.InPlaceComputation;
import no.torteno.korona.computation.InPlaceComputationDefinition;
import no.torteno.korona.data.model.DataSet;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterId;
import no.torteno.tools.parameters.Unit;

public final class SpikeRemover extends InPlaceComputationDefinition {
    /**
     * The computation considers only samples strictly greater than this value. The default is -38
     * dB.
     */
    public final FloatParameter spikeThreshold
        = new FloatParameter(
            new ParameterId("SpikeThreshold", "Spike threshold"),
            -38, Unit.DECIBEL,
            "The sample to be removed must have a value higher than this "
            + "value");
    /**
     * A neighbouring channel whose value at the same sample index exceeds peak minus this height
     * keeps the sample. With the default of 5 dB and a -30 dB peak, a neighbour at -34 blocks
     * removal and one at -36 does not.
     */
    public final FloatParameter spikeHeight
        = new FloatParameter(
            new ParameterId("SpikeHeight", "Spike height"),
            5, Unit.DECIBEL,
            "The value of samples around the peak must be this much less than"
            + " the peak value");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of(inputParameter, outputParameter,
            spikeThreshold,
            spikeHeight);
    }

    @Override
    public InPlaceComputation createComputation(
            ComputationContext context, DataSet data) {
        return new SpikeRemoverComputation(this, context, data);
    }
}
