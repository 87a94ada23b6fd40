/*
 * Declares a window-median spike filter and builds WindowMedianSpikeComputation from it. The
 * computation replaces a sample when it exceeds the median of a surrounding window by more than
 * totalDelta. That window spans samples along range, adjacent beams and fans, and one neighbouring
 * ping on each side. The fixed ping radius and STANDARD mode are passed to the base definition.
 * getParameters appends this class's parameters after those of the base class.
 */
package no.torteno.promus.spikes;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SampleWindowComputation;
import no.torteno.korona.computation.SampleWindowComputationDefinition;
import no.torteno.korona.computation.SampleWindowMode;
import no.torteno.korona.data.model.DataSet;
import no.torteno.tools.ConcatenatedList;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.Constraints;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.FloatRangeParameter;
import no.torteno.tools.parameters.IntegerParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterId;
import no.torteno.tools.parameters.Unit;

/**
 * Remove spikes in pure noise by analyzing a window around the candidate
 * sample.
 */
public final class WindowMedianSpikeFilter extends SampleWindowComputationDefinition {
    /**
     * Number of neighbouring pings used on each side of the sample.
     */
    private static final int windowRadius = 1;

    /**
     * The computation skips samples strictly below this value, so a value equal to it is still
     * tested. The default of -120 dB lets almost every sample be tested.
     */
    public final FloatParameter spikeThreshold
        = new FloatParameter(
            new ParameterId("SpikeThreshold", "Spike threshold"),
            -120, Unit.DECIBEL,
            "The sample to be removed must have a value higher than this "
            + "value");

    /**
     * Remove samples at least this much above median.
     */
    public final FloatParameter totalDelta
        = new FloatParameter(
            new ParameterId(
                "TotalDelta",
                "Total delta"),
            15, Unit.DECIBEL, Constraints.min(0f),
            "Spike candidate if center value > median + TotalDelta");
    /**
     * A half-height: the window spans 2h + 1 samples, 21 for the default of 10. Samples within h
     * of either end of a processed block are never filtered.
     */
    public final IntegerParameter windowMedianSearchHeight
        = new IntegerParameter(
            new ParameterId(
                "WindowMedianSearchHeight",
                "Window median search height"),
            10, Unit.COUNT, Constraints.min(0),
            "Height in samples (range along beam) of window median search");
    /**
     * Half-width in beams, clamped to the beam count. The default of 0 uses only the centre beam's
     * column. With both widths 0 and height 10, the buffer holds 21 + 2 × 21 = 63 samples.
     */
    public final IntegerParameter windowMedianHorizontalSearchWidth
        = new IntegerParameter(
            new ParameterId(
                "WindowMedianHorizontalSearchWidth",
                "Window median horizontal search width"),
            0, Unit.COUNT, Constraints.min(0),
            "Horizontal width of window median search");
    /**
     * Half-width in fans, clamped to the fan count in the same way as the beam width.
     */
    public final IntegerParameter windowMedianVerticalSearchWidth
        = new IntegerParameter(
            new ParameterId(
                "WindowMedianVerticalSearchWidth",
                "Window median vertical search width"),
            0, Unit.COUNT, Constraints.min(0),
            "Vertical width of window median search");
    /**
     * Set detected spikes to zero instead of the window median.
     */
    public final BooleanParameter debug
        = new BooleanParameter(
            new ParameterId("Debug"),
            false,
            "Sets value to 0 where spikes are detected");
    /**
     * The computation tests getFan(ping + 1) + 1 against this range, so the bounds are fan numbers
     * counted from 1. The default is 1 to 20.
     */
    public final FloatRangeParameter validFanRange
        = new FloatRangeParameter(
            new ParameterId("ValidFanRange", "Valid fans"),
            1, 20, Unit.NUMBER,
            "Do the filtering only for fans with number within the specified "
            + "min/max. The deepest reaching fans have low numbers, and the "
            + "fans closest to the surface have high numbers."
        );

    /**
     * The radius of 1 must match the computation's own windowRadius(), which reads pings at
     * offsets -1 and +1. The computation's buffer is sized for exactly two neighbouring ping
     * columns.
     */
    public WindowMedianSpikeFilter() {
        super(windowRadius, SampleWindowMode.STANDARD, false);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // Base parameters come first, followed by this class's parameters in display order.
        return new ConcatenatedList(super.getParameters(), List.of(
            spikeThreshold,
            totalDelta,
            windowMedianSearchHeight,
            windowMedianHorizontalSearchWidth,
            windowMedianVerticalSearchWidth,
            debug,
            validFanRange));
    }

    @Override
    public SampleWindowComputation createComputation(ComputationContext context, DataSet data) {
        return new WindowMedianSpikeComputation(this, context, data);
    }
}
