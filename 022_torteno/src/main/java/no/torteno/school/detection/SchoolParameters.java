package no.torteno.school.detection;

import java.util.Collection;
import java.util.List;

import no.torteno.sonar.data.geometry.Geometry;
import no.torteno.grid.filter.CellFilter;
import no.torteno.grid.filter.RangeFilter;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.math.Scale;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Constraints;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Label;
import no.torteno.tools.param.LinkedGroup;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ParameterSource;
import no.torteno.tools.param.Separator;
import no.torteno.tools.param.Units;

/**
 * Settings for school detection and for the later rejection of regions and schools.
 */
public final class SchoolParameters extends ParameterGroup implements ParameterSource {

    public static final int MAX_SIZE = 100;
    public static final Scale SCALE = Scale.of(100.0);

    // When enabled the adaptive threshold is used, otherwise the min and max values
    public final BooleanParameter useAdaptiveThreshold = new BooleanParameter(new Label("UseAdaptiveThreshold", "Use adaptive threshold"), true);
    public final FloatParameter adaptiveThreshold
            = new FloatParameter(new Label("AdaptiveThreshold", "Adaptive threshold"), 8, Units.DECIBEL,
                    "Min value for growing = range dependent trend + Adaptive threshold");
    public final FloatParameter minValue
            = new FloatParameter(new Label("MinValue", "Min value"), -45, Units.DECIBEL,
                    "Min value for growing");
    public final FloatParameter maxValue
            = new FloatParameter(new Label("MaxValue", "Max value"), -20, Units.DECIBEL,
                    "Max value for growing");
    public final IntParameter maxPingFromSeed
            = new IntParameter(new Label("MaxPingFromSeed", "Max ping from seed"), 10, Units.COUNT, Constraints.atLeast(0),
                    "Max pings from seed");
    public final IntParameter maxMissingPings
            = new IntParameter(new Label("MaxMissingPings", "Max missing pings"), 1, Units.COUNT, Constraints.atLeast(0),
                    "Max number of consecutive pings where school can be missing");
    private final Separator unusedParam1 = Separator.create();
    public final FloatParameter minMaxDeltaSv
            = new FloatParameter(new Label("MinMaxDeltaSv", "Min max delta Sv"), 2, Units.DECIBEL, Constraints.atLeast(0.0f),
                    "Regions are rejected if for all samples Sv < min value for growing + Min max delta Sv");
    public final FloatParameter minArea
            = new FloatParameter(new Label("MinArea", "Min area"), 100, Units.AREA,
                    "Regions are rejected if area < Min area");
    public final FloatParameter maxArea
            = new FloatParameter(new Label("MaxArea", "Max area"), 30000, Units.AREA,
                    "Regions are rejected if area > Max area");
    public final FloatParameter maxAspectRatio
            = new FloatParameter(new Label("MaxAspectRatio", "Max aspect ratio"), 10, Units.RATIO,
                    "Regions are rejected if size along ring / size along beam > Max aspect ratio");
    private final Separator unusedParam2 = Separator.create();
    public final IntParameter minPingCount
            = new IntParameter(new Label("MinPingCount", "Min ping count"), 7, Units.COUNT,
                    "Schools are rejected if they span less than min ping count number of pings");
    private final Separator unusedParam3 = Separator.create();
    public final FloatParameter diskRadius
            = new FloatParameter(new Label("DiskRadius", "Disk radius"), 100, Units.LENGTH, Constraints.greaterThan(0.0f),
                    "Radius used when creating school disk");

    public SchoolParameters(Label name) {
        super(name);
        // Keeps either the adaptive threshold or the min and max pair enabled, never both.
        useAdaptiveThreshold.addListener(enabled -> {
            adaptiveThreshold.setEnabled(enabled);
            minValue.setEnabled(!enabled);
            maxValue.setEnabled(!enabled);
        });
    }

    /**
     * The list order, separators included, is the order in which parameters are exposed.
     */
    public List<? extends Parameter<?>> getParameters() {
        return List.of(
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

    public Collection<? extends ParameterGroup> getChildren() {
        return List.of(new LinkedGroup(this));
    }

    /**
     * The filter is built from the current values, so later changes to the parameters don't affect
     * a filter already made.
     */
    public CellFilter createSchoolFilter(Geometry geometry) {
        if (useAdaptiveThreshold.getValue()) {
            return new AdaptiveSchoolFilter(adaptiveThreshold.getValue(), geometry);
        }
        // Min and max are passed as the interval ends in that order.
        return new RangeFilter(FloatInterval.of(minValue.getValue(), maxValue.getValue()));
    }

}
