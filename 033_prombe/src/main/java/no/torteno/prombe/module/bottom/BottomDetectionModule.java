/*
 * Declares the bottom detection module: its user parameters and the factory that turns them into a
 * BottomDetector for a given container and data context. BottomDetector reads the signal threshold
 * and the depth limits once, when it is built, but reads the backstep fraction on every ping.
 * Edits to the first three therefore take effect only in a new computation.
 */
package no.torteno.prombe.module.bottom;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.ComputationRun;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.computation.DetectionComputation;
import no.torteno.korona.computation.DetectionModule;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

public final class BottomDetectionModule extends DetectionModule {

    public final FloatValueParameter signalThreshold = new FloatValueParameter(new ParameterName("SignalStrengthThreshold", "Signal strength threshold"), -31f, Unit.DECIBELS, "The detected bottom must have signal strength larger than this value");

    /**
     * Empty by default, in which case the detector uses 0 as the lower limit. The validator
     * rejects negative depths.
     */
    public final FloatParameter minDepth = new FloatParameter(new ParameterName("MinBottomDepth", "Minimum bottom depth"), Optional.empty(), Unit.METRES, "The detected bottom must be minimum this value", Validators.<Float>atLeast(0f));

    /**
     * Empty by default, in which case the detector substitutes Float.MAX_VALUE, leaving no upper
     * limit.
     */
    public final FloatParameter maxDepth = new FloatParameter(new ParameterName("MaxBottomDepth", "Maximum bottom depth"), Optional.empty(), Unit.METRES, "The detected bottom must be maximum this value", Validators.<Float>atLeast(0f));

    public final FloatValueParameter backstepFraction =
            new FloatValueParameter(new ParameterName("MinDepthValueFraction", "Min depth value fraction = \"Backstep\""), 0.001f, Unit.NONE,
                  "A fraction of the maximal bottom echo strength. Used in the minimal bottom calculation", Validators.greaterThan(0f));

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // channelSelection and enabled are inherited from the parent module and are listed before
        // this module's own four parameters.
        return List.of(channelSelection, enabled, signalThreshold, minDepth, maxDepth, backstepFraction);
    }

    @Override
    public DetectionComputation createComputation(ModuleContainer context, DataContext data) {
        return new BottomDetector(this, context, data);

    }

    @Override
    public ComputationRun createDefault(ModuleContainer context, DataContext data) {
        // The default run is the same BottomDetector that an ordinary request produces.
        return createComputation(context, data);
    }
}
