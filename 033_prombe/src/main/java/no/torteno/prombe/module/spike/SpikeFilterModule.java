/*
 * Module definition for the median spike filter: five user parameters on top of the kernel
 * module's own, and three factories that each return a new SpikeFilter. The filter reads
 * medianHeight and medianWidth once, when it is constructed, to size its window and buffer. It
 * reads spikeThreshold, totalDelta and debug for every sample, so only those three affect an
 * existing computation.
 */
package no.torteno.prombe.module.spike;

import java.util.List;

import no.torteno.korona.computation.Axis;
import no.torteno.korona.computation.ComputationRun;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.KernelComputation;
import no.torteno.korona.computation.KernelModule;
import no.torteno.korona.computation.SampleProcessor;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.ConcatList;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

public final class SpikeFilterModule extends KernelModule {

    final static int DIMENSIONS = 1;

    /**
     * Samples below this value are skipped before any median is computed.
     */
    public final FloatValueParameter spikeThreshold = new FloatValueParameter(new ParameterName("SpikeThreshold", "Spike threshold"), -120f, Unit.DECIBELS, "The sample to be removed must have a value higher than this value");

    public final FloatValueParameter totalDelta =
            new FloatValueParameter(new ParameterName("TotalDelta", "Total delta"), 15f, Unit.DECIBELS,
                  "Spike candidate if center value > median + TotalDelta", Validators.atLeast(0f));

    /**
     * This is a half-height: the window takes 2*value+1 samples along the range, so the default of
     * 10 gives a 21-sample column.
     */
    public final IntParameter medianHeight =
            new IntParameter(new ParameterName("WindowMedianSearchHeight", "Window median search height"), 10, Unit.SAMPLES,
                  "Height in samples (range along beam) of window median search", Validators.atLeast(0));

    /**
     * This is a half-width in beams, clamped to the valid sector indices. The default of 0 keeps
     * the window to the sample's own beam plus the two offset columns.
     */
    public final IntParameter medianWidth =
            new IntParameter(new ParameterName("WindowMedianSearchWidth", "Window median search width"), 0, Unit.SAMPLES,
                  "Width of window median search", Validators.atLeast(0));

    /**
     * When true, detected spikes are set to 0 instead of the window median.
     */
    public final BooleanParameter debug = new BooleanParameter(new ParameterName("Debug"), false,
                                                   "Sets value to 0 where spikes are detected");

    public SpikeFilterModule() {
        super(DIMENSIONS, Axis.RANGE, false);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // The parent's parameters come first, then this module's five.
        return new ConcatList(super.getParameters(),
                 List.of(spikeThreshold, totalDelta, medianHeight, medianWidth, debug));
    }

    @Override
    public KernelComputation createComputation(ModuleContainer context, DataContext data) {
        return new SpikeFilter(this, context, data);
    }

    @Override
    public SampleProcessor createResult(ModuleContainer context, DataContext data) {
        return createComputation(context, data);
    }

    @Override
    public ComputationRun createDefault(ModuleContainer context, DataContext data) {
        return createComputation(context, data);
    }
}
