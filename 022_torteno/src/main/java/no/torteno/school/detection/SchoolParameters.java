/*
 * Holds the tunable school detection settings as parameters, each with a name, default, unit, help
 * text and, for some, a validator. getParameters fixes the order in which they are listed, with
 * separator lines between the threshold, region, ping-count and disk groups. getChildren exposes
 * that list through one ParameterSet. The constructor's listener keeps only the threshold mode in
 * use editable, and createSchoolFilter turns the current threshold settings into the CellFilter
 * used for growing.
 */
package no.torteno.school.detection;

import java.util.Collection;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.grid.filter.CellFilter;
import no.torteno.grid.filter.RangeFilter;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.math.Scale;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterNode;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.ParameterSource;
import no.torteno.tools.param.SeparatorParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;

public final class SchoolParameters extends ParameterGroup implements ParameterSource {

    public static final int MAX_SIZE = 100;
    public static final Scale SCALE = Scale.of(100.0);

    // When enabled the adaptive threshold is used, otherwise the min and max values
    public final BooleanParameter useAdaptiveThreshold = new BooleanParameter(new ParameterName("UseAdaptiveThreshold", "Use adaptive threshold"), true, "Use adaptive threshold");
    /**
     * Read only when useAdaptiveThreshold is true; createSchoolFilter then passes this value,
     * default 8 dB, to AdaptiveSchoolFilter.
     */
    public final FloatValueParameter adaptiveThreshold
            = new FloatValueParameter(new ParameterName("AdaptiveThreshold", "Adaptive threshold"), 8, Unit.DECIBELS,
                    "Min value for growing = range dependent trend + Adaptive threshold");
    /**
     * When adaptive mode is off, minValue and maxValue form the RangeFilter interval, which with
     * the defaults runs from -45 to -20 dB.
     */
    public final FloatValueParameter minValue
            = new FloatValueParameter(new ParameterName("MinValue", "Min value"), -45, Unit.DECIBELS,
                    "Min value for growing");
    public final FloatValueParameter maxValue
            = new FloatValueParameter(new ParameterName("MaxValue", "Max value"), -20, Unit.DECIBELS,
                    "Max value for growing");
    /**
     * Counted in pings. The validator rejects negative values, so 0 is the smallest accepted
     * setting, and the default is 10.
     */
    public final IntParameter maxPingFromSeed
            = new IntParameter(new ParameterName("MaxPingFromSeed", "Max ping from seed"), 10, Unit.COUNT, "Max pings from seed",
                    Validators.atLeast(0));
    /**
     * Also has a floor of 0; the default of 1 allows a single consecutive ping without the school.
     */
    public final IntParameter maxMissingPings
            = new IntParameter(new ParameterName("MaxMissingPings", "Max missing pings"), 1, Unit.COUNT, "Max number of consecutive pings where school can be missing",
                    Validators.atLeast(0));
    /**
     * Separator entries carry no value; they only split the list returned by getParameters into
     * groups.
     */
    private final SeparatorParameter unusedParam1 = SeparatorParameter.line();
    /**
     * Validated to be at least 0 dB; the default is 2.
     */
    public final FloatValueParameter minMaxDeltaSv
            = new FloatValueParameter(new ParameterName("MinMaxDeltaSv", "Min max delta Sv"), 2, Unit.DECIBELS, "Regions are rejected if for all samples Sv < min value for growing + Min max delta Sv",
                    Validators.atLeast(0.0f));
    /**
     * Defaults span 100 to 30000 square metres, and neither area parameter has a validator here.
     */
    public final FloatValueParameter minArea
            = new FloatValueParameter(new ParameterName("MinArea", "Min area"), 100, Unit.SQUARE_METRES,
                    "Regions are rejected if area < Min area");
    public final FloatValueParameter maxArea
            = new FloatValueParameter(new ParameterName("MaxArea", "Max area"), 30000, Unit.SQUARE_METRES,
                    "Regions are rejected if area > Max area");
    /**
     * Unitless ratio of size along ring to size along beam, with a default of 10 and no validator.
     */
    public final FloatValueParameter maxAspectRatio
            = new FloatValueParameter(new ParameterName("MaxAspectRatio", "Max aspect ratio"), 10, Unit.NONE,
                    "Regions are rejected if size along ring / size along beam > Max aspect ratio");
    private final SeparatorParameter unusedParam2 = SeparatorParameter.line();
    public final IntParameter minPingCount
            = new IntParameter(new ParameterName("MinPingCount", "Min ping count"), 7, Unit.COUNT,
                    "Schools are rejected if they span less than min ping count number of pings");
    private final SeparatorParameter unusedParam3 = SeparatorParameter.line();
    /**
     * The validator requires a value strictly above 0 metres; the default is 100.
     */
    public final FloatValueParameter diskRadius
            = new FloatValueParameter(new ParameterName("DiskRadius", "Disk radius"), 100, Unit.METRES, "Radius used when creating school disk",
                    Validators.greaterThan(0.0f));

    public SchoolParameters(ParameterName name) {
        super(name, name.getTitle());
        // Turning adaptive mode on enables adaptiveThreshold and disables minValue and maxValue,
        // and turning it off does the reverse. This keeps editable only the settings that
        // createSchoolFilter will read.
        useAdaptiveThreshold.addListener(enabled -> {
            adaptiveThreshold.setEnabled(enabled);
            minValue.setEnabled(!enabled);
            maxValue.setEnabled(!enabled);
        });
    }

    /**
     * Returns all fifteen entries, separators included, in the same order as the fields are
     * declared.
     */
    public List<? extends Parameter<?>> getParameters() {
        return List.<Parameter<?>>of(
                useAdaptiveThreshold,
                adaptiveThreshold,
                minValue,
                maxValue,
                maxPingFromSeed,
                maxMissingPings,
                unusedParam1,
                minMaxDeltaSv,
                minArea,
                maxArea,
                maxAspectRatio,
                unusedParam2,
                minPingCount,
                unusedParam3,
                diskRadius);
    }

    public Collection<? extends ParameterNode> getChildren() {
        // The group's only child is a single ParameterSet built over this group.
        return List.of(new ParameterSet(this));
    }

    public CellFilter createSchoolFilter(ProfosTransducerSettings geometry) {
        // Values are copied out at call time, so a filter created earlier keeps its old thresholds
        // after the parameters change.
        if (useAdaptiveThreshold.getValue()) {
            return new AdaptiveSchoolFilter(adaptiveThreshold.getValue(), geometry);
        }
        // In this branch geometry is not used; only the two bounds decide acceptance.
        return new RangeFilter(FloatInterval.of(minValue.getValue(), maxValue.getValue()));
    }

}
