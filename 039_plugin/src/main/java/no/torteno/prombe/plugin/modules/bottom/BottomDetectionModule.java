/*
 * Declares the user-set parameters of PROMBE bottom detection and creates one
 * BottomDetectionComputation per ping source. That computation reads the parameters once, when it
 * is built.
 */
package no.torteno.prombe.plugin.modules.bottom;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.OptionalFloatParameter;

/**
 * Module that detects the bottom in PROMBE data.
 */
public final class BottomDetectionModule extends SimplePingModule {

    /**
     * The threshold is in dB with a default of -31.
     */
    public final FloatParameter signalStrengthThreshold =
            new FloatParameter(new no.torteno.tools.parameter.Name("SignalStrengthThreshold", "Signal strength threshold"), -31.0F, no.torteno.tools.parameter.Unit.DB, "The detected bottom must have signal strength larger than this value");
    /**
     * Both depth limits are optional and empty by default; when set, each must be at least 0
     * metres.
     */
    public final OptionalFloatParameter minBottomDepth =
            new OptionalFloatParameter(new no.torteno.tools.parameter.Name("MinBottomDepth", "Minimum bottom depth"), Optional.empty(), no.torteno.tools.parameter.Unit.METER, no.privenix.lsss.api.util.parameters.ValueConstraints.gte(0.0F), "The detected bottom must be at least this value");
    public final OptionalFloatParameter maxBottomDepth =
            new OptionalFloatParameter(new no.torteno.tools.parameter.Name("MaxBottomDepth", "Maximum bottom depth"), Optional.empty(), no.torteno.tools.parameter.Unit.METER, no.privenix.lsss.api.util.parameters.ValueConstraints.gte(0.0F), "The detected bottom must be at most this value");
    /**
     * Must be greater than 0, with a default of 0.001 of the strongest bottom echo.
     */
    public final FloatParameter minDepthValueFraction =
            new FloatParameter(new no.torteno.tools.parameter.Name("MinDepthValueFraction", "Min depth value fraction = \"Backstep\""), 0.001F, no.torteno.tools.parameter.Unit.DIMENSIONLESS, no.privenix.lsss.api.util.parameters.ValueConstraints.gt(0.0f), "A fraction of the maximal bottom echo strength. Used in the minimal bottom calculation");

    /**
     * Returns the inherited active and comment parameters together with the four declared here.
     */
    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(active, comment, signalStrengthThreshold, minBottomDepth, maxBottomDepth, minDepthValueFraction);
    }

    @Override
    public SimplePingModuleComputation createComputation(final ComputationContext cc, final PingSource source) {
        return new BottomDetectionComputation(this, cc, source);
    }

}
