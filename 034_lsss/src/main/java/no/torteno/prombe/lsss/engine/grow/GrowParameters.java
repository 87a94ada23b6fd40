/*
 * Holds the adjustable settings for growing a school from a seed ping and turns them into the
 * objects the grow step uses. The parameters in the "Grow criteria" group feed createPingFilter
 * and createCellFilter. Those filters decide which pings and which beam samples a growing school
 * may reach. The "School criteria" group feeds getCriteria, whose validators judge the measured
 * properties of a school. getParameters fixes which parameters exist and in what order, and
 * copyFrom and getParameterCollection both go through that list.
 */
package no.torteno.prombe.lsss.engine.grow;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.schools.School;
import no.torteno.prombe.lsss.engine.grow.filter.BlindZoneFilter;
import no.torteno.prombe.lsss.engine.grow.filter.BottomRangeFilter;
import no.torteno.prombe.lsss.engine.grow.filter.CellFilter;
import no.torteno.prombe.lsss.engine.grow.filter.DepthFilter;
import no.torteno.prombe.lsss.engine.grow.filter.ExclusionFilter;
import no.torteno.prombe.lsss.engine.grow.filter.PingFilter;
import no.torteno.prombe.lsss.engine.grow.filter.RangeFilter;
import no.torteno.prombe.lsss.engine.grow.filter.SchoolFilter;
import no.torteno.prombe.lsss.engine.grow.filter.SeedDistanceFilter;
import no.torteno.prombe.lsss.engine.grow.filter.SvFilter;
import no.torteno.prombe.lsss.engine.validation.CriterionType;
import no.torteno.prombe.lsss.engine.validation.RangeValidator;
import no.torteno.prombe.lsss.engine.validation.Validator;
import no.torteno.prombe.lsss.engine.parameter.ShapeMetrics;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterContainer;
import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.ParameterUtils;
import no.torteno.tools.param.RangeParameter;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

/**
 * School growing parameters.
 */
public final class GrowParameters extends ParameterSet implements ParameterContainer {

    /**
     * Label parameters only head each group in the list from getParameters; no filter or validator
     * reads them.
     */
    private final LabelParameter growGroup = new LabelParameter(new ParameterName("Grow criteria"));
    /**
     * Half-width of the ping window around the seed. With the default 250 and seed ping 1000,
     * SeedDistanceFilter admits pings 750 to 1250 inclusive. The validator allows 0, which admits
     * only the seed ping itself.
     */
    public final IntParameter maxPingsFromSeed = new IntParameter(
        new ParameterName("MaxPingsFromSeed", "Max pings from seed"),
        250,
        Unit.COUNT,
        "",
        Validators.atLeast(0));

    /**
     * Per-sample Sv bounds in decibels; SvFilter converts them to linear values once, when it is
     * constructed.
     */
    public final RangeParameter sv = new RangeParameter(
        new ParameterName("Sv"),
        -58f,
        -35f,
        Unit.DECIBELS,
        "");

    /**
     * Depth and range both default to no upper bound. Samples shallower or closer than 15 m are
     * rejected by default.
     */
    public final RangeParameter depth = new RangeParameter(
        new ParameterName("Depth"),
        15f,
        Float.POSITIVE_INFINITY,
        Unit.METRES,
        "");

    public final RangeParameter range = new RangeParameter(
        new ParameterName("Range"),
        15f,
        Float.POSITIVE_INFINITY,
        Unit.METRES,
        "");

    /**
     * Bounds on how far a sample lies above the ping's shallowest nonzero bottom detection. The
     * default lower bound of 0 rejects samples beyond that bottom range. Pings without any bottom
     * detection pass regardless.
     */
    public final RangeParameter distToMinBottomRange = new RangeParameter(
        new ParameterName("DistToMinBottomRange", "Distance to min bottom range"),
        0f,
        Float.POSITIVE_INFINITY,
        Unit.METRES,
        "");

    private final LabelParameter schoolGroup = new LabelParameter(new ParameterName("School criteria"));

    /**
     * Lower bound of the ping-count criterion; getCriteria pairs it with an infinite upper bound.
     * The validator requires at least 1.
     */
    public final IntParameter minPingCount = new IntParameter(
        new ParameterName("MinPingCount", "Min pings"),
        3,
        Unit.COUNT,
        "",
        Validators.atLeast(1));

    public final RangeParameter volume = new RangeParameter(
        new ParameterName("Volume"),
        100f,
        1e7f,
        Unit.CUBIC_METRES,
        "");

    /**
     * Compared against the width of the school's depth range.
     */
    public final RangeParameter height = new RangeParameter(
        new ParameterName("Height"),
        5f,
        100f,
        Unit.METRES,
        "");

    /**
     * Compared in decibels, after the school's linear average svVolAvg is converted with
     * ChannelData.toDecibels.
     */
    public final RangeParameter meanSv = new RangeParameter(
        new ParameterName("MeanSv", "Average Sv"),
        -55f,
        -40f,
        Unit.DECIBELS,
        "");

    public final RangeParameter compactness = new RangeParameter(
        new ParameterName("Compactness"),
        0.01f,
        1f,
        Unit.NONE,
        "Surface of sphere with same volume / Surface");

    public final RangeParameter aspectRatio = new RangeParameter(
        new ParameterName("AspectRatio", "Aspect ratio"),
        0.1f,
        6f,
        Unit.NONE,
        "");

    /**
     * Every parameter keeps its declared default. The other constructors call this first, so
     * defaults exist before any values are overwritten.
     */
    public GrowParameters() {
        super(new ParameterName("GrowParameters"));
    }

    public GrowParameters(GrowParameters template) {
        this();
        copyFrom(template);
    }

    /**
     * A null element leaves all defaults in place; otherwise fromElement overwrites the values
     * from the XML element.
     */
    public GrowParameters(@Nullable Element element) {
        this();
        if (element != null) {
            fromElement(element);
        }
    }

    /**
     * Builds a new immutable list on each call. A parameter left out of this list is not copied by
     * copyFrom and is not returned by getParameterCollection.
     */
    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.<Parameter<?>>of(
            growGroup,
            maxPingsFromSeed,
            sv,
            depth,
            range,
            distToMinBottomRange,
            schoolGroup,
            minPingCount,
            volume,
            height,
            meanSv,
            compactness,
            aspectRatio);
    }

    @Override
    public Collection<? extends Parameter<?>> getParameterCollection() {
        return getParameters();
    }

    /**
     * The seed-distance check runs first and and() short-circuits. A ping outside the window
     * therefore reports only the distance reason, and the exclusions are not consulted for it.
     */
    public PingFilter createPingFilter(PingIndex seed, ExclusionFilter exclusions) {
        return new SeedDistanceFilter(seed, maxPingsFromSeed.getInt()).and(exclusions);
    }

    /**
     * Chain order is evaluation order, and the first rejection stops the rest. The blind-zone
     * threshold is read from the engine's transducer settings when this method runs, so a later
     * change needs a new filter. BottomRangeFilter caches bottom ranges per ping inside the
     * returned chain.
     */
    public CellFilter createCellFilter(PrombeEngine engine, SchoolFilter schoolFilter) {
        return new SvFilter(sv.toRange())
            .and(schoolFilter)
            .and(new RangeFilter(range.toRange()))
            .and(new DepthFilter(depth.toRange()))
            .and(new BlindZoneFilter(engine.getTransducerSettings().blindZone.getFloat()))
            .and(new BottomRangeFilter(distToMinBottomRange.toRange()));
    }

    /**
     * Each validator pairs a criterion type with an interval built from the current parameter
     * values, plus a function that extracts the measured value from the school data. Intervals are
     * captured when this method is called, so later parameter edits need a fresh list.
     */
    public List<Validator> getCriteria() {
        return List.of(
            new RangeValidator(
                CriterionType.PING_COUNT,
                FloatInterval.of(minPingCount.getInt(), Float.POSITIVE_INFINITY),
                data -> ShapeMetrics.getDayCount(data)),
            new RangeValidator(
                CriterionType.SV,
                meanSv.toRange(),
                data -> ChannelData.toDecibels(data.getParameterResult().values.svVolAvg)),
            new RangeValidator(
                CriterionType.HEIGHT,
                height.toRange(),
                data -> data.getParameterResult().values.depthRange.width()),
            new RangeValidator(
                CriterionType.VOLUME,
                volume.toRange(),
                data -> data.getParameterResult().values.volume),
            new RangeValidator(
                CriterionType.COMPACTNESS,
                compactness.toRange(),
                data -> ShapeMetrics.getOrientation(data)),
            new RangeValidator(
                CriterionType.ASPECT_RATIO,
                aspectRatio.toRange(),
                data -> ShapeMetrics.getCompactness(data)));
    }

    /**
     * Overwrites this object's values with those of the template, using the parameter lists from
     * both objects.
     */
    public void copyFrom(GrowParameters template) {
        ParameterUtils.copyValues(getParameters(), template.getParameters());
    }

}
