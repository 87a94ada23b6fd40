/*
 * Holds the user-editable settings of the grow step and turns them into the objects that run it.
 * The grow criteria build a ping filter around the seed ping and a combined grow rule tested on
 * each sample; the school criteria build range checks applied to each finished school.
 * getParameters lists headings and parameters in display order, and the same list serves as the
 * children of this container and as the input to copyFrom.
 */
package no.torteno.prombe.lsss.engine.school.grow;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.model.PingTime;
import no.torteno.korona.data.model.acoustic.channel.ChannelData;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.school.grow.rule.BottomDistanceRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.DepthRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.ExistingSchoolsRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.FilterContext;
import no.torteno.prombe.lsss.engine.school.grow.rule.GrowRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.MinimumDepthRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.PingFilter;
import no.torteno.prombe.lsss.engine.school.grow.rule.PingRangeFilter;
import no.torteno.prombe.lsss.engine.school.grow.rule.RangeRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.ThresholdRule;
import no.torteno.prombe.lsss.engine.school.grow.rule.check.CheckKind;
import no.torteno.prombe.lsss.engine.school.grow.rule.check.RangeCheck;
import no.torteno.prombe.lsss.engine.school.grow.rule.check.SchoolCheck;
import no.torteno.prombe.lsss.engine.school.parameters.SchoolMetrics;
import no.torteno.tools.math.Range;
import no.torteno.tools.param.Constraint;
import no.torteno.tools.param.FloatRangeParameter;
import no.torteno.tools.param.Heading;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterContainer;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.Parameters;
import no.torteno.tools.param.Unit;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Dynamic parameters for the grow step.
 */
public final class GrowParameters extends ParameterGroup implements ParameterContainer {

    private final Heading growCriteriaHeading = new Heading("Grow criteria");
    /**
     * Passed with the seed time to the ping filter as the limit on how far the fill may move in
     * pings; it may be 0 but not negative.
     */
    public final IntParameter maxPingsFromSeed = new IntParameter(new ParameterName("MaxPingsFromSeed",
        "Max pings from seed"), 250, Unit.COUNT, Constraint.atLeast(0));
    /**
     * Sample Sv window in decibels, default -58 to -35 dB, handed to ThresholdRule at the head of
     * the rule chain.
     */
    public final FloatRangeParameter svRange      = new FloatRangeParameter(new ParameterName("Sv"), -58,  -35, Unit.DECIBEL);
    public final FloatRangeParameter depthRange   = new FloatRangeParameter(new ParameterName("Depth"), 15, Float.POSITIVE_INFINITY, Unit.METER);
    public final FloatRangeParameter range        = new FloatRangeParameter(new ParameterName("Range"), 15, Float.POSITIVE_INFINITY, Unit.METER);
    /**
     * GrowRunner also uses this range to narrow the depth band searched for seeds; with the
     * default of 0 to infinity it keeps the search down to the detected bottom depth and leaves
     * the upper limit to the minimum depth setting.
     */
    public final FloatRangeParameter distToMinBottomRange = new FloatRangeParameter(new ParameterName(
        "DistToMinBottomRange", "Distance to min bottom range"),
        0, Float.POSITIVE_INFINITY, Unit.METER);

    private final Heading schoolCriteriaHeading = new Heading("School criteria");
    /**
     * At least 1; createSchoolChecks turns it into an open-ended range, so a school needs this
     * many pings or more, 3 by default.
     */
    public final IntParameter minPingCount = new IntParameter(new ParameterName("MinPingCount", "Min pings"), 3, Unit.COUNT,
        Constraint.atLeast(1));
    public final FloatRangeParameter volume       = new FloatRangeParameter(new ParameterName("Volume"), 100,  10000000, Unit.CUBIC_METER);
    public final FloatRangeParameter height       = new FloatRangeParameter(new ParameterName("Height"),  5,  100, Unit.METER);
    public final FloatRangeParameter meanSvRange  = new FloatRangeParameter(new ParameterName("MeanSv", "Average Sv"), -55, -40, Unit.DECIBEL);
    public final FloatRangeParameter compactness  = new FloatRangeParameter(new ParameterName("Compactness"), 0.01f,  1, Unit.NONE,
        "Surface of sphere with same volume / Surface");
    public final FloatRangeParameter aspectRatio  = new FloatRangeParameter(new ParameterName("AspectRatio", "Aspect ratio"), .1f, 6, Unit.NONE);

    public GrowParameters() {
        super(new ParameterName("GrowParameters"));
    }

    /**
     * Copy constructor used by School so each school keeps its own snapshot.
     */
    public GrowParameters(GrowParameters other) {
        this();
        copyFrom(other);
    }

    /**
     * A null element leaves each parameter at its default, so a school element without a
     * parameters child still loads.
     */
    public GrowParameters(@Nullable Element e) {
        this();
        if (e != null) {
            load(e);
        }
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // Headings sit in the list just before the parameters they group.
        return List.of(
            growCriteriaHeading,
            maxPingsFromSeed,
            svRange,
            depthRange,
            range,
            distToMinBottomRange,

            schoolCriteriaHeading,
            minPingCount,
            volume,
            height,
            meanSvRange,
            compactness,
            aspectRatio
        );
    }

    @Override
    public Collection<? extends Parameter<?>> getChildren() {
        return getParameters();
    }

    /**
     * Built per seed ping, since the filter is tied to the seed time t.
     */
    public PingFilter createGrowFilter(PingTime t, FilterContext resolver) {
        return new PingRangeFilter(t, maxPingsFromSeed.intValue())
            .using(resolver);
    }

    /**
     * Combines the Sv threshold, the tracker of schools already found, range, depth, minimum depth
     * and bottom distance through and(); the minimum depth comes from the engine settings, not
     * from this group.
     */
    public GrowRule createRule(PrombeEngine engine, ExistingSchoolsRule tracker) {
        return new ThresholdRule(svRange.getValue())
            .and(tracker)
            .and(new RangeRule(range.getValue()))
            .and(new DepthRule(depthRange.getValue()))
            .and(new MinimumDepthRule(engine.getSettings().minDepth.floatValue()))
            .and(new BottomDistanceRule(distToMinBottomRange.getValue()));
    }

    /**
     * Most checks read computed statistics from the school's parameters, so those must be computed
     * before the checks run, as GrowRunner does; mean Sv is converted to decibels before it is
     * compared with meanSvRange.
     */
    public List<SchoolCheck> createSchoolChecks() {
        return List.of(
            new RangeCheck(CheckKind.PING_COUNT, Range.of(minPingCount.getValue(), Float.POSITIVE_INFINITY),
                s -> SchoolMetrics.pingCount(s)),
            new RangeCheck(CheckKind.SV, meanSvRange.getValue(),
                    s -> ChannelData.toDecibels(s.getSchoolParameters().statistics.meanSv)),
            new RangeCheck(CheckKind.HEIGHT, height.getValue(),
                    s -> s.getSchoolParameters().statistics.bounds.getHeight()),
            new RangeCheck(CheckKind.VOLUME, volume.getValue(),
                    s -> s.getSchoolParameters().statistics.volume),
            new RangeCheck(CheckKind.COMPACTNESS, compactness.getValue(),
                    school -> SchoolMetrics.compactness(school)),
            new RangeCheck(CheckKind.ASPECT_RATIO, aspectRatio.getValue(),
                    school -> SchoolMetrics.aspectRatio(school))
        );
    }

    public void copyFrom(GrowParameters other) {
        Parameters.copy(getParameters(), other.getParameters());
    }
}
