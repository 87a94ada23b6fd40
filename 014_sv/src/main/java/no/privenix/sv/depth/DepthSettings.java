/*
 * Holds the user-set parameters for the depth-binned export. These cover the one-based channel,
 * how many pings form a record, how the depth bins are laid out, which bottom and Sv statistics
 * become columns, their decimal places and an optional Sv mean threshold. The range type picks
 * between a manual list of lo, hi pairs and a regular grid of start, size and count, and a
 * listener enables only the fields of the chosen type. createWriter hands these settings and the
 * data context to the writer, which loads the offset file named in getRequiredParameters.
 */
package no.privenix.sv.depth;

import java.util.List;
import java.util.Optional;

import no.torteno.korona.computation.offset.OffsetParameters;
import no.torteno.korona.data.source.DataContext;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ChoiceParameter;
import no.torteno.tools.param.Converters;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.GroupMember;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.SeparatorParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.ValueParameter;
import no.privenix.app.export.csv.ExportSettings;
import no.privenix.app.export.csv.ExportWriter;

public class DepthSettings extends ExportSettings {
    /**
     * One-based channel number; the writer subtracts 1 when indexing arrays and lists.
     */
    public final IntParameter channel = new IntParameter(
            new ParameterName("Channel"),
            1,
            Unit.NONE,
            "",
            Validators.atLeast(1)
    );
    /**
     * When true, the CSV starts with a '#' line listing the ping count, the regular grid values
     * and any threshold.
     */
    public final BooleanParameter parameterComment = new BooleanParameter(
            new ParameterName("ParameterComment", "Parameter comment"),
            false,
            "Add comment with parameters"
    );
    public final SeparatorParameter depthSection = SeparatorParameter.line();
    /**
     * Number of pings summarized into each CSV row.
     */
    public final IntParameter pingCount = new IntParameter(
            new ParameterName("PingCount", "Ping count"),
            10,
            Unit.COUNT,
            "",
            Validators.atLeast(1)
    );
    public final ChoiceParameter<DepthRangeType> depthRangeType = new ChoiceParameter<>(
            new ParameterName("DepthRangeType", "Depth range type"),
            DepthRangeType.MANUAL,
            "",
            DepthRangeType.values()
    );
    /**
     * Flat list read in pairs as lo, hi. The validator returns null for an even count and an error
     * message otherwise, so [10, 20, 30] is rejected.
     */
    public final ValueParameter<List<Float>> depthRanges = new ValueParameter<>(
            new ParameterName("DepthRanges", "Depth ranges"),
            List.of(10f, 20f),
            Unit.METRES,
            "Comma separated list of min and max depths",
            Converters.list(Converters.FLOAT),
            values -> values.size() % 2 == 0 ? null : "Must be an even number of values"
    );
    public final FloatValueParameter depthRangeStart = new FloatValueParameter(
            new ParameterName("DepthRangeStart", "Depth range start"),
            0,
            Unit.METRES,
            "",
            Validators.acceptAll()
    );
    /**
     * Must be positive. Its formatted value also sets the decimals of every bin label in the
     * header, in manual mode as well.
     */
    public final FloatValueParameter depthRangeSize = new FloatValueParameter(
            new ParameterName("DepthRangeSize", "Depth range size"),
            10,
            Unit.METRES,
            "",
            Validators.greaterThan(0f)
    );
    /**
     * Must be positive, so a regular grid always has at least one bin.
     */
    public final IntParameter depthRangeCount = new IntParameter(
            new ParameterName("DepthRangeCount", "Depth range count"),
            10,
            Unit.COUNT,
            "",
            Validators.greaterThan(0)
    );
    public final SeparatorParameter bottomSection = SeparatorParameter.line();
    /**
     * Each flag in this group adds one column; all start off, so no bottom column appears by
     * default.
     */
    public final ParameterGroup<BooleanParameter> bottomStats = new ParameterGroup<>(new ParameterName("Bottom"), "");
    @GroupMember
    final BooleanParameter bottomMin = bottomStats.addParameter(new BooleanParameter(new ParameterName("Min"), false, ""));
    @GroupMember
    final BooleanParameter bottomMax = bottomStats.addParameter(new BooleanParameter(new ParameterName("Max"), false, ""));
    @GroupMember
    final BooleanParameter bottomMean = bottomStats.addParameter(new BooleanParameter(new ParameterName("Mean"), false, ""));
    public final IntParameter bottomDecimalPlaces = new IntParameter(
            new ParameterName("BottomDecimalPlaces", "Bottom decimal places"),
            1,
            Unit.COUNT,
            "",
            Validators.atLeast(0)
    );
    public final SeparatorParameter svSection = SeparatorParameter.line();
    /**
     * Mean is the only Sv statistic on by default, giving one mean column per bin.
     */
    public final ParameterGroup<BooleanParameter> svStats = new ParameterGroup<>(new ParameterName("Sv"), "");
    @GroupMember
    final BooleanParameter svMin = svStats.addParameter(new BooleanParameter(new ParameterName("Min"), false, ""));
    @GroupMember
    final BooleanParameter svMax = svStats.addParameter(new BooleanParameter(new ParameterName("Max"), false, ""));
    @GroupMember
    final BooleanParameter svMean = svStats.addParameter(new BooleanParameter(new ParameterName("Mean"), true, ""));
    public final IntParameter svDecimalPlaces = new IntParameter(
            new ParameterName("SvDecimalPlaces", "Sv decimal places"),
            0,
            Unit.COUNT,
            "",
            Validators.atLeast(0)
    );
    /**
     * Empty by default, meaning no threshold. When set, a bin whose dB mean falls below it is left
     * empty for that row.
     */
    public final FloatParameter svMeanThreshold = new FloatParameter(
            new ParameterName("SvMeanThreshold", "Sv mean threshold"),
            Optional.empty(),
            Unit.DECIBELS,
            ""
    );

    public DepthSettings() {
        // Only the parameters of the selected range type are enabled
        depthRangeType.addListener(mode -> {
            depthRanges.setEnabled(mode == DepthRangeType.MANUAL);
            depthRangeStart.setEnabled(mode == DepthRangeType.REGULAR);
            depthRangeSize.setEnabled(mode == DepthRangeType.REGULAR);
            depthRangeCount.setEnabled(mode == DepthRangeType.REGULAR);
        });
    }

    /**
     * The writer's constructor loads the offset file named here to find the channel's vertical
     * offset.
     */
    public List<ParameterName> getRequiredParameters() {
        return List.of(OffsetParameters.OFFSET_FILE);
    }

    @Override
    public ExportWriter createWriter(DataContext context) {
        return new DepthCsvWriter(this, context);
    }
}
