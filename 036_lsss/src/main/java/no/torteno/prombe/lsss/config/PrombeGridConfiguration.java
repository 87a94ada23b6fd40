/*
 * Holds the survey-scoped settings for the grid used when data are stored to the database. These
 * are an averaging interval, range and horizontal-angle resolutions that can each switch to native
 * resolution, and optional range, depth and beam limits. Each resolution value sits in a group
 * with its "use native" flag, which disables the value while set. A single ChangeNotifier collects
 * changes from both groups and all limit parameters, so one subscription covers the grid
 * definition; averagingInterval is not forwarded to it.
 */
package no.torteno.prombe.lsss.config;

import java.util.List;
import java.util.Optional;

import no.torteno.lsss.core.config.PluginConfiguration;
import no.torteno.lsss.core.config.Scope;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.events.ChangeForwarder;
import no.torteno.tools.events.ChangeNotifier;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.DoubleParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.GroupableParameter;
import no.torteno.tools.parameter.Heading;
import no.torteno.tools.parameter.Identifier;
import no.torteno.tools.parameter.OptionalFloatParameter;
import no.torteno.tools.parameter.OptionalIntegerParameter;
import no.torteno.tools.parameter.Parameter;
import no.torteno.tools.parameter.ParameterGroup;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.Validators;

public final class PrombeGridConfiguration
        extends PluginConfiguration
{
    /**
     * Must be strictly greater than 0. It is measured in horizontal grid cells, so the default of
     * 1 means one cell.
     */
    public final DoubleParameter averagingInterval
            = new DoubleParameter(
                    new Identifier("SurveyAveragingInterval",
                            "Interval for averaging values"),
                    (double) 1, Unit.NONE,
                    Validators.greaterThan(0d),
                    "[In units of horizontal grid size]");

    private final Heading gridResolutionGroup
            = new Heading("Grid resolution");

    /**
     * Groups the native-resolution flag with the range step so they are listed together and the
     * group forwards changes from both.
     */
    private final ParameterGroup<GroupableParameter<?>> deltaRangeGroup
            = new ParameterGroup<>(new Identifier("DeltaRange",
                    "Delta range"));
    /**
     * add returns the parameter it was given, hence the cast. Both groups use the key "useNative",
     * so each key is distinct only within its own group.
     */
    public final BooleanParameter useNativeRange
            = (BooleanParameter) deltaRangeGroup
                    .add(new BooleanParameter(
                            new Identifier("useNative",
                                    "Use native resolution"),
                            false,
                            "Use native resolution"));
    /**
     * Range step in meters, default 10, at least 0. It is disabled while useNativeRange is set.
     */
    public final FloatParameter deltaRange
            = (FloatParameter) deltaRangeGroup
                    .add(new FloatParameter(new Identifier("DeltaRange",
                            ""),
                            10f, Unit.METERS, Validators.atLeast(0f)));

    private final ParameterGroup<GroupableParameter<?>> deltaThetaGroup
            = new ParameterGroup<>(new Identifier("DeltaTheta",
                    "Delta horizontal angle"));
    public final BooleanParameter useNativeTheta
            = (BooleanParameter) deltaThetaGroup
                    .add(new BooleanParameter(
                            new Identifier("useNative",
                                    "Use native resolution"),
                            false,
                            "Use native resolution"));
    /**
     * Horizontal angle step in degrees, default 20, bounded to 0–360 by its validator. It is
     * disabled while useNativeTheta is set.
     */
    public final FloatParameter deltaTheta
            = (FloatParameter) deltaThetaGroup
                    .add(new FloatParameter(new Identifier("DeltaTheta",
                            ""),
                            20f, Unit.DEGREES,
                            Validators.between(0f, 360f)));

    /**
     * Data boundaries
     */
    private final Heading dataLimitsGroup = new Heading("Data limits");
    /**
     * All limits start empty, meaning no limit. Range limits must be at least 0 m when set.
     */
    public final OptionalFloatParameter minRange
            = new OptionalFloatParameter(new Identifier("MinRange",
                    "Minimum range from transducer"),
                    Optional.empty(), Unit.METERS, Validators.atLeast(0f));
    public final OptionalFloatParameter maxRange
            = new OptionalFloatParameter(new Identifier("MaxRange",
                    "Maximum range from transducer"),
                    Optional.empty(), Unit.METERS, Validators.atLeast(0f));
    /**
     * Minimum depth may be as low as -20 m, while the other distance limits start at 0.
     */
    public final OptionalFloatParameter minDepth
            = new OptionalFloatParameter(new Identifier("MinDepth",
                    "Minimum depth"),
                    Optional.empty(), Unit.METERS, Validators.atLeast(-20f));
    public final OptionalFloatParameter maxDepth
            = new OptionalFloatParameter(new Identifier("MaxDepth",
                    "Maximum depth"),
                    Optional.empty(), Unit.METERS, Validators.atLeast(0f));
    /**
     * Beam numbers start at 1, so 0 is rejected when a limit is set.
     */
    public final OptionalIntegerParameter minBeam
            = new OptionalIntegerParameter(new Identifier("MinBeam",
                    "Minimum beam number"),
                    Optional.empty(), Unit.NONE, Validators.atLeast(1));
    public final OptionalIntegerParameter maxBeam
            = new OptionalIntegerParameter(new Identifier("MaxBeam",
                    "Maximum beam number"),
                    Optional.empty(), Unit.NONE, Validators.atLeast(1));

    private final ChangeNotifier changeNotifier
            = new ChangeNotifier();

    public PrombeGridConfiguration(Plugin p)
    {
        super(p,
                new Identifier("PrombeGridConf",
                        "PROMBE grid configuration"),
                "The grid used when storing PROMBE data to the database");

        // Setting native resolution disables the manual step, and clearing it enables the step
        // again.
        useNativeRange.subscribe(b -> deltaRange.setEnabled(!b));

        useNativeTheta.subscribe(b -> deltaTheta.setEnabled(!b));

        // Each group forwards changes from its flag and its value, so this list covers all
        // resolution parameters without naming them one by one.
        ChangeForwarder.to(changeNotifier).from(deltaRangeGroup,
                deltaThetaGroup,
                minRange, maxRange,
                minDepth, maxDepth,
                minBeam, maxBeam);
    }

    @Override
    public List<? extends Parameter<?>> getParameters()
    {
        // Headings are listed as parameters, so each heading appears before the items that follow
        // it in this order.
        return List.of(averagingInterval,
                gridResolutionGroup,
                deltaRangeGroup,
                deltaThetaGroup,
                dataLimitsGroup,
                minRange,
                maxRange,
                minDepth,
                maxDepth,
                minBeam,
                maxBeam);
    }

    public ChangeNotifier getChangeNotifier()
    {
        return changeNotifier;
    }

    @Override
    protected Scope getScope(
            Parameter<?> pa)
    {
        // Every parameter is survey-scoped regardless of which one is passed in.
        return Scope.SURVEY;
    }
}
