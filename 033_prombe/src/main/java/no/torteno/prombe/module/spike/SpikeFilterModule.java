package no.torteno.prombe.module.spike;

import java.util.List;

import no.torteno.korona.computation.Axis;
import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.KernelComputation;
import no.torteno.korona.computation.KernelModule;
import no.torteno.korona.computation.SampleProcessor;
import no.torteno.korona.data.model.DataSet;
import no.torteno.tools.ConcatList;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.Constraints;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Identifier;
import no.torteno.tools.parameters.IntParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.Unit;

/**
 * Parameters for a median spike filter running along the range axis of each beam.
 */
public final class SpikeFilterModule extends KernelModule {

    final static int DIMENSIONS = 1;

    /**
     * Samples strictly below this are never examined or replaced.
     */
    public final FloatParameter spikeThreshold = new FloatParameter(new Identifier("SpikeThreshold", "Spike threshold"), -120f, Unit.DECIBEL, "The sample to be removed must have a value higher than this value");

    /**
     * e.g. a window median of -60 dB with 15 dB marks samples above -45 dB as spikes.
     */
    public final FloatParameter totalDelta =
            new FloatParameter(new Identifier("TotalDelta", "Total delta"), 15f, Unit.DECIBEL, Constraints.atLeast(0f),
                  "Spike candidate if center value > median + TotalDelta");

    /**
     * Half height: the default 10 gives a 21-sample window, and the first and last 10 samples of
     * each processed stretch are never filtered.
     */
    public final IntParameter medianHeight =
            new IntParameter(new Identifier("WindowMedianSearchHeight", "Window median search height"), 10, Unit.SAMPLES, Constraints.atLeast(0),
                  "Height in samples (range along beam) of window median search");

    /**
     * Half width in beams around the sample's beam, clamped to the grid edges; 0 keeps this part
     * of the window to the sample's own beam.
     */
    public final IntParameter medianWidth =
            new IntParameter(new Identifier("WindowMedianSearchWidth", "Window median search width"), 0, Unit.SAMPLES, Constraints.atLeast(0),
                  "Width of window median search");

    /**
     * Writes 0 instead of the median where a spike is found, so replacements stand out.
     */
    public final BooleanParameter debug = new BooleanParameter(new Identifier("Debug"), false,
                                                   "Sets value to 0 where spikes are detected");

    public SpikeFilterModule() {
        super(DIMENSIONS, Axis.RANGE, false);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // Listed after the parent module's parameters.
        return new ConcatList(super.getParameters(),
                 List.of(spikeThreshold, totalDelta, medianHeight, medianWidth, debug));
    }

    @Override
    public KernelComputation createComputation(ComputationContext context, DataSet data) {
        return new SpikeFilter(this, context, data);
    }

    @Override
    public SampleProcessor createResult(ComputationContext context, DataSet data) {
        // All three factories return a new SpikeFilter.
        return createComputation(context, data);
    }

    @Override
    public Computation createDefault(ComputationContext context, DataSet data) {
        return createComputation(context, data);
    }
}
