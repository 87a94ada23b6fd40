/*
 * Declares a ping computation that flags bad pings. Its parameters set an Sv threshold for
 * counting samples, optional upper limits on sample count, average Sv and volume, and what to do
 * with a ping that breaks a limit: mark it excluded, delete its sample data, or both.
 * getParameters lists these for display, with two section entries grouping limits and actions.
 * createComputation can register three plot parameter definitions on the data set's descriptor,
 * then builds a PingFilterComputation. That computation reads the parameters from this instance
 * and writes per-ping values under the three ids declared here.
 */
package no.torteno.promus.badpings;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.PingComputation;
import no.torteno.korona.computation.PingComputationDefinition;
import no.torteno.korona.data.model.DataDescriptor;
import no.torteno.korona.data.model.DataSet;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.OptionalFloatParameter;
import no.torteno.tools.parameters.OptionalIntegerParameter;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterId;
import no.torteno.tools.parameters.ParameterSection;
import no.torteno.tools.parameters.Unit;

public final class PingFilter extends PingComputationDefinition {
    /**
     * These ids are shared with PingFilterComputation, which writes per-ping values under them.
     * They must stay identical to the ids registered in createComputation, or the values land
     * under undefined plot parameters.
     */
    public static final ParameterId sampleCount
        = new ParameterId("promusSampleCount", "PROMUS: Sample count");
    static final ParameterId averageSv = new ParameterId("promusAverageSv", "PROMUS: Sv average");
    static final ParameterId volume = new ParameterId("promusVolume", "PROMUS: Volume");

    /**
     * The computation converts this threshold to linear once per ping and counts samples greater
     * than or equal to it. The default of -82 dB therefore also counts samples at exactly -82 dB.
     */
    public final FloatParameter svThreshold
        = new FloatParameter(
            new ParameterId("SvThreshold", "Sv threshold"),
            -82, Unit.DECIBEL,
            "Compute parameters using only samples with at least this Sv value");
    public final BooleanParameter writePlotParameters
        = new BooleanParameter(
            new ParameterId("WritePlotParameters", "Write plot parameters"),
            true, "Write computed parameters as plot parameters");

    private final ParameterSection badPingThresholds
        = new ParameterSection("Thresholds defining bad pings");
    /**
     * An empty value means no limit: the computation substitutes Integer.MAX_VALUE, so the strict
     * count comparison cannot fail. The same pattern with positive infinity applies to the two
     * float limits below.
     */
    public final OptionalIntegerParameter maxSampleCount
        = new OptionalIntegerParameter(
            new ParameterId("MaxSampleCount", "Max sample count"),
            Optional.empty(), Unit.COUNT,
            "Exclude/delete pings with more samples");
    public final OptionalFloatParameter maxSvAverage
        = new OptionalFloatParameter(
            new ParameterId("MaxSvAverage", "Max Sv average"),
            Optional.empty(), Unit.DECIBEL,
            "Exclude/delete pings with larger average Sv");
    public final OptionalFloatParameter maxVolume
        = new OptionalFloatParameter(
            new ParameterId("MaxVolume", "Max volume"),
            Optional.empty(), Unit.VOLUME,
            "Exclude/delete pings with larger volume");

    private final ParameterSection badPingActions = new ParameterSection("Actions for bad pings");
    /**
     * The two actions are independent. With both false, a bad ping is only visible through the
     * written plot values.
     */
    public final BooleanParameter excludePings
        = new BooleanParameter(
            new ParameterId("ExcludePings", "Exclude pings"),
            false, "Mark bad pings as excluded");
    public final BooleanParameter deletePings
        = new BooleanParameter(
            new ParameterId("DeletePings", "Delete pings"),
            false, "Delete sample data on bad pings");

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // The section objects sit in the list like parameters, so each one heads the entries that
        // follow it. The order here is the display order.
        return List.of(inputParameter, outputParameter,
            svThreshold, writePlotParameters,
            badPingThresholds, maxSampleCount, maxSvAverage, maxVolume,
            badPingActions, excludePings, deletePings);
    }

    @Override
    public PingComputation createComputation(
            ComputationContext context, DataSet data) {
        DataDescriptor d = data.getDescriptor();
        // The computation writes values only under the same flag, so plot values are never
        // produced without matching definitions.
        if (writePlotParameters.getBooleanValue()) {
            no.torteno.korona.data.plot.parameters.ping.PlotParameters
                .definitions(d)
                .add(new no.torteno.korona.data.plot.parameters.ping.definition.PlotParameterDefinition(
                    sampleCount, Unit.COUNT, false))
                .add(new no.torteno.korona.data.plot.parameters.ping.definition.PlotParameterDefinition(
                    averageSv, Unit.DECIBEL, false))
                .add(new no.torteno.korona.data.plot.parameters.ping.definition.PlotParameterDefinition(
                    volume, Unit.VOLUME, false));
        }
        return new PingFilterComputation(this, context, data);
    }
}
