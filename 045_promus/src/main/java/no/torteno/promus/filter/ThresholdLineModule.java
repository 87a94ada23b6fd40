/*
 * Declares a decibel threshold and a minimum line length in samples, and creates a
 * ThresholdLineComputation that receives this module and reads them.
 */
package no.torteno.promus.filter;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.FrameComputation;
import no.torteno.korona.computation.FrameModule;
import no.torteno.korona.data.echo.DataInput;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.ParameterId;
import no.torteno.tools.parameter.Unit;

public class ThresholdLineModule extends FrameModule {

    /**
     * Default is -70 dB.
     */
    public final FloatParameter threshold = new FloatParameter(
        new ParameterId("Threshold", "Threshold"),
        -70f,
        Unit.DECIBEL,
        "The threshold level");

    /**
     * Default is 20 samples.
     */
    public final IntParameter minLineLength = new IntParameter(
        new ParameterId("MinLineLength", "Min line length"),
        20,
        Unit.COUNT,
        "Line length in samples");

    @Override
    public FrameComputation createComputation(ComputationContext context, DataInput input) {
        return new ThresholdLineComputation(this, context, input);
    }

    /**
     * Delegates, so both factories return the same ThresholdLineComputation.
     */
    @Override
    public Computation createComputationAsBase(ComputationContext context, DataInput input) {
        return createComputation(context, input);
    }
}
