package no.torteno.prombe.module.bottom;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.Computation;
import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.DetectionComputation;
import no.torteno.korona.computation.DetectionModule;
import no.torteno.korona.data.model.DataSet;
import no.torteno.tools.parameters.Constraints;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.Identifier;
import no.torteno.tools.parameters.OptionalFloatParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.Unit;

/**
 * Bottom detection parameters for PROMBE data; each computation is a new BottomDetector.
 */
public final class BottomDetectionModule extends DetectionModule {

    public final FloatParameter signalThreshold = new FloatParameter(new Identifier("SignalStrengthThreshold", "Signal strength threshold"), -31f, Unit.DECIBEL, "The detected bottom must have signal strength larger than this value");

    /**
     * Empty means no lower limit; BottomDetector substitutes 0.
     */
    public final OptionalFloatParameter minDepth = new OptionalFloatParameter(new Identifier("MinBottomDepth", "Minimum bottom depth"), Optional.empty(), Unit.METER, Constraints.<Float>atLeast(0f), "The detected bottom must be minimum this value");

    /**
     * Empty means no upper limit; BottomDetector substitutes Float.MAX_VALUE.
     */
    public final OptionalFloatParameter maxDepth = new OptionalFloatParameter(new Identifier("MaxBottomDepth", "Maximum bottom depth"), Optional.empty(), Unit.METER, Constraints.<Float>atLeast(0f), "The detected bottom must be maximum this value");

    /**
     * Must be strictly above zero; BottomFinder.detect receives it as the backstep fraction.
     */
    public final FloatParameter backstepFraction =
            new FloatParameter(new Identifier("MinDepthValueFraction", "Min depth value fraction = \"Backstep\""), 0.001f, Unit.RATIO, Constraints.above(0f),
                  "A fraction of the maximal bottom echo strength. Used in the minimal bottom calculation");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // channelSelection and enabled come from the parent module.
        return List.of(channelSelection, enabled, signalThreshold, minDepth, maxDepth, backstepFraction);
    }

    @Override
    public DetectionComputation createComputation(ComputationContext context, DataSet data) {
        return new BottomDetector(this, context, data);

    }

    @Override
    public Computation createDefault(ComputationContext context, DataSet data) {
        // The default computation is the same BottomDetector.
        return createComputation(context, data);
    }
}
