/*
 * Holds the settings for growing a school and for accepting the grown result, each stored as a
 * typed parameter object. One ordered list from getParameters feeds XML persistence, copying,
 * hashing, the editor and text output. Three hidden parameters locate one sample by time, channel
 * and sample index, and the rest sit under two headers. The predicate methods test a sample's Sv,
 * depth, fan and range against the current values, and createAcceptanceCriteria pairs each
 * acceptance range with a value read from a school context. Every constructor runs the no-argument
 * one first, so visibility and the listener are in place before values are loaded or copied.
 */
package no.torteno.promus.lsss.school;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.core.echo.sample.EchoSample;
import no.torteno.promus.lsss.engine.depth.DepthRangeProvider;
import no.torteno.promus.lsss.school.model.SchoolContext;
import no.torteno.promus.lsss.school.model.params.volume.VolumeCorrectionSource;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BaseValueParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.HeaderParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.ParameterContainer;
import no.torteno.tools.parameter.ParameterUtils;
import no.torteno.tools.parameter.RangeParameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.parameter.ValueConverter;
import no.torteno.tools.parameter.ValueConverters;
import no.torteno.tools.parameter.ValueParameter;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.parameter.gui.input.GUIConfig;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.time.NTDate;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Defines parameters for the school grow algorithm
 */
public final class SchoolGrowParameters extends Configurable implements ParameterContainer {

    public static final String NAME = "growParameters";

    /**
     * Built from NTDate's string-to-instant and instant-to-string functions, so the ntDate
     * parameter's value is read and written in that string form.
     */
    private static final ValueConverter<Instant> instantConverter = ValueConverters.of(
            NTDate::ntDateStringToInstant, NTDate::instantToNTDateString);

    /**
     * Together with channel and sampleIndex this locates one sample by time, channel and sample
     * index. The three-argument constructor sets all three, and the no-argument constructor hides
     * them in the editor.
     */
    public final ValueParameter<Instant> ntDate = new ValueParameter<>(new Name("mNTDate"),
            Instant.EPOCH, Unit.NONE, instantConverter, "NTDate");
    public final IntParameter channel =
            new IntParameter(new Name("mChannelNo"), 0, Unit.NONE, "ChannelNo");
    public final IntParameter sampleIndex =
            new IntParameter(new Name("mSampleIndex"), 0, Unit.NONE, "SampleIndex");

    /**
     * Carries no value; its place in getParameters puts the grow criteria that follow it under one
     * heading.
     */
    private final HeaderParameter criteriaHeader =
            new HeaderParameter("Criteria for growing school");

    /**
     * Limited to 0..1000 with a default of 40; read through getMaxPingsFromSeed.
     */
    public final IntParameter maxPingsFromSeed = new IntParameter(
        new Name("MaxPingFromSeed", "Max pings from seed"), 40, Unit.COUNT,
            ValueConstraints.gteLte(0, 1000), "Max pings from seed");

    /**
     * Must be at least 0, default 2; read through getMaxMissingPings.
     */
    public final IntParameter maxMissingPings = new IntParameter(
            new Name("MaxMissingPings","Max missing pings"), 2, Unit.COUNT, ValueConstraints.gte(0),
        "Max number of consecutive pings where school can be missing");

    /**
     * The default is -58..-33 dB, since -65 + 7 = -58 and -40 + 7 = -33. isSvInFan tests the
     * fan-corrected Sv against this range with both ends included.
     */
    public final RangeParameter svRange = new RangeParameter(new Name("Sv"), -65f + 7, -40.0f + 7,
            Unit.DB,
            "Min/max Sv for growing");

    /**
     * Drives the visibility of the three fan corrections through the listener set in the
     * constructor. isSvInFan reads the correction values without checking this flag.
     */
    public final BooleanParameter useSvAdjustments = new BooleanParameter(
            new Name("SvDetails", "Set Sv adjustments"), false,
            "Settings for adjusting min/max Sv criteria for growing for the uppermost fans");
    /**
     * Subtracted from Sv for fan 1 before the svRange test; fan2Correction and fan3Correction do
     * the same for fans 2 and 3.
     */
    public final FloatParameter fan1Correction = new FloatParameter(
            new Name("Fan1Correction", "Correction for uppermost fan"), 0.0f, Unit.DB,
        "Min/max Sv criteria correction for uppermost fan (closest to the surface)");
    public final FloatParameter fan2Correction = new FloatParameter(
            new Name("Fan2Correction", "Correction for second uppermost fan"), 0.0f, Unit.DB,
            "Min/max Sv criteria correction for second uppermost fan");
    public final FloatParameter fan3Correction = new FloatParameter(
            new Name("Fan3Correction", "Correction for third uppermost fan"), 0.0f, Unit.DB,
            "Min/max Sv criteria correction for third uppermost fan");


    /**
     * Default 10..1000 m; isWithinGrowRange tests its argument against it with both ends included.
     */
    public final RangeParameter growRange = new RangeParameter(new Name("Range"), 10.0f, 1000.0f,
            Unit.METER,
            "Min/max range for growing");

    /**
     * When true, isDepthWithinLimits takes the lower bound from depthRange; when false, it takes
     * it from the per-ping range of the DepthRangeProvider.
     */
    public final BooleanParameter useMinDepthLimit = new BooleanParameter(
            new Name("UseMinDepthLimit", "Use min depth limit (if checked)"), true,
        "Otherwise use min depth limit per ping that can be edited in the phantom echogram");
    /**
     * Same choice as useMinDepthLimit, but for the upper bound.
     */
    public final BooleanParameter useMaxDepthLimit = new BooleanParameter(
            new Name("UseMaxDepthLimits", "Use max depth limit (if checked)"), true,
           "Otherwise use max depth limit per ping that can be edited in the phantom echogram");
    /**
     * Default 0..200 m. isDepthWithinLimits uses only the ends whose use flag is set.
     */
    public final RangeParameter depthRange = new RangeParameter(new Name("Depth"), 0f, 200f,
            Unit.METER,
           "Min/max depth for growing");
    public final BooleanParameter growAboveDetectedDepth = new BooleanParameter(
            new Name("GrowAboveDetectedDepth", "Grow above detected depth"), false,
            "Grow above detected depth (if detected depth is available)");
    /**
     * Compared against the zero-based fan index plus one, so the default 1..20 accepts hfan 0
     * through 19.
     */
    public final RangeParameter horizontalFanRange =
            new RangeParameter(new Name("HorizontalFan", "Horizontal fan"), 1f, 20f, Unit.NONE);
    /**
     * Compared against vfan as given, with no offset; the default is 1..25.
     */
    public final RangeParameter verticalFanRange =
            new RangeParameter(new Name("VerticalFan", "Vertical fan"), 1f, 25f, Unit.NONE,
                   "Vertical fan numbers for growing. The leftmost fans as seen from the transducer have the lowest fan numbers");
    /**
     * Hidden in the editor by the constructor, yet still persisted, copied and compared in equals.
     */
    public final BooleanParameter useProcessedFiles = new BooleanParameter(
            new Name("GrowOnProcessedFiles", "Use processed files"), false,
            "Use processed files for growing school");
    public final BooleanParameter doSmoothing =
            new BooleanParameter(new Name("DoSmoothing", "Do smoothing"), true,
                    "Use smoothing in growing");

    /**
     * Limited to 1..9, default 5.
     */
    public final IntParameter erodeDilateFilterWidth = new IntParameter(
            new Name("ErodeDilateFilterWidth", "Width of erode/dilate filter"), 5,
            Unit.COUNT, ValueConstraints.gteLte(1, 9),
            "Width of erode/dilate filter and resolution of best surface computation. An odd number is recommended");

    /**
     * Must be at least 0, default 2.5 m.
     */
    public final FloatParameter gridCellSize = new FloatParameter(
            new Name("GridCellSize", "Size of the grid cells of the gridded school"),
            2.5f, Unit.METER,
            ValueConstraints.gte(0f), "Size of the grid cells of the gridded school");

    public final BooleanParameter extendedParameterSet = new BooleanParameter(
            new Name("ExtendedParameterSet", "Extended parameter set"), true,
            "Compute an extended set of parameters (takes more time)");


    /**
     * Marks the start of the acceptance ranges; each of the six value ranges after it becomes one
     * AcceptanceCriterion.
     */
    private final HeaderParameter acceptanceHeader =
            new HeaderParameter("Acceptance criteria for grown school");

    /**
     * The upper bound defaults to positive infinity, so only the 250 m³ minimum restricts volume
     * unless it is edited.
     */
    public final RangeParameter volumeRange = new RangeParameter(
            new Name("Volume", "Min/max (uncorrected) volume"), 250f,
            Float.POSITIVE_INFINITY, Unit.METER_3, "Min/max (uncorrected) volume of school");
    public final RangeParameter heightRange = new RangeParameter(
            new Name("Height", "Min/max (uncorrected) height"), 3f, 150f, Unit.METER,
            "Min/max (uncorrected) height of school");
    /**
     * The lower bound defaults to negative infinity, so only the maximum of 10 applies by default.
     */
    public final RangeParameter aspectRatioRange = new RangeParameter(
            new Name("AspectRatio", "Min/max (uncorrected) aspect ratio"),
            Float.NEGATIVE_INFINITY, 10f,
            Unit.DIMENSIONLESS,
            "Min/max uncorrected) aspect ratio of school");
    /**
     * Default from 7 pings with no upper bound; the constraint keeps values at 1 or more.
     */
    public final RangeParameter numPingsRange = new RangeParameter(
            new Name("NumPings", "Min/max number of pings in school"), 7f,
            Float.POSITIVE_INFINITY, Unit.COUNT,
            ValueConstraints.gte(1f), "Min/max number of pings in school");
    /**
     * Default 500000 to 10000000000, in the custom unit given, with values kept at 0 or more.
     */
    public final RangeParameter svTimesVolumeRange = new RangeParameter(
            new Name("SvXVolume", "Min/max sv times volume"), 500000f,
            10000000000f, new Unit("4π 1852² m²"),
            ValueConstraints.gte(0f), "Min/max average sv times volume for school");
    public final RangeParameter meanSvRange = new RangeParameter(
            new Name("MeanSv", "Min/max average Sv"), -55.0f, -35.0f, Unit.DB,
            "Min/max average Sv");


    /**
     * Hides the seed-locating parameters and useProcessedFiles in the editor. The listener then
     * ties the fan corrections' visibility to useSvAdjustments.
     */
    public SchoolGrowParameters() {
        super(new Name(NAME));

        ntDate.setVisible(false);
        channel.setVisible(false);
        sampleIndex.setVisible(false);
        useProcessedFiles
                .setVisible(false);

        useSvAdjustments.addListenerAndNotify(useSv -> {
            fan1Correction.setVisible(useSv);
            fan2Correction.setVisible(useSv);
            fan3Correction.setVisible(useSv);
        });
    }

    /**
     * Every parameter other than the three that locate the sample keeps its default.
     */
    public SchoolGrowParameters(Instant ntDateValue, int channelNo, int sampleIndexValue) {
       this();

       ntDate.setValue(ntDateValue);
       channel.setIntValue(channelNo);
       sampleIndex.setIntValue(sampleIndexValue);
    }

    /**
     * A null element leaves every parameter at its default.
     */
    public SchoolGrowParameters(@Nullable Element element) {
        this();

        if (element != null) {
            fromXml(element);
        }
    }

    /**
     * Runs the default setup first, then overwrites every value from other through copyFrom.
     */
    public SchoolGrowParameters(SchoolGrowParameters other) { this(); copyFrom(other); }


    /**
     * Returns a new list on each call, and its order sets the editor layout. copyFrom, hashCode,
     * toString and the editor all use this list, while equals names the fields one by one, so a
     * new parameter must be added both here and in equals.
     */
    @Override
    public List<? extends BaseParameter<?>> getParameters() {

        return List.of(
                ntDate, channel, sampleIndex,
                criteriaHeader, maxPingsFromSeed, maxMissingPings,
                svRange, useSvAdjustments, fan1Correction, fan2Correction, fan3Correction,
                growRange, useMinDepthLimit, useMaxDepthLimit,
                depthRange, growAboveDetectedDepth,
                horizontalFanRange, verticalFanRange,
                useProcessedFiles, doSmoothing, erodeDilateFilterWidth, gridCellSize, extendedParameterSet,
                acceptanceHeader, volumeRange, heightRange, aspectRatioRange,
                numPingsRange, svTimesVolumeRange, meanSvRange
        );
    }

    /**
     * Builds an editor with every parameter enabled.
     */
    public JComponent createEditorComponent() {
        return createEditorComponent(true);
    }

    /**
     * The decider returns the same value for every parameter, so the whole editor is either
     * enabled or disabled.
     */
    public JComponent createEditorComponent(boolean enabled) {
        return new ParameterEditor(getParameters(),
                new GUIConfig().setParameterEnabledDecider(param -> enabled)).getEditorComponent();
    }

    /**
     * Wraps this object in a new ParameterCollection on each call.
     */
    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        return List.of(new ParameterCollection(this));
    }

    /**
     * Fans 1 to 3 use their own correction and every other fan number uses 0. For example, with
     * fan 1 corrected by 3 dB, an Sv of -30 becomes -33, which lies inside the default upper bound
     * of -33 because the end is included.
     */
    public boolean isSvInFan(float sv, int fan) {

        final float correction;
        switch (fan) {
        case 1:
            correction = fan1Correction.getFloatValue();
            break;
        case 2:
            correction = fan2Correction.getFloatValue();
            break;
        case 3:
            correction = fan3Correction.getFloatValue();
            break;
        default:
            correction = 0f;
        }
        return svRange.getValue().containsIncludingEnd(sv - correction);
    }

    /**
     * Queries the provider on every call, even when both flags are set. For example, with only
     * useMinDepthLimit set, depthRange 0..200 and a provider range of 5..150, the test range is
     * 0..150, and a depth of 150 passes.
     */
    public boolean isDepthWithinLimits(float depth, PingIndex pingIndex,
            DepthRangeProvider depthRangeProvider) {

        FloatRange depthLimits = depthRangeProvider.getDepthRange(pingIndex);
        float minDepth = useMinDepthLimit.getBooleanValue() ? depthRange.getValue().min()
                : depthLimits.min();
        float maxDepth = useMaxDepthLimit.getBooleanValue() ? depthRange.getValue().max()
                : depthLimits.max();

        return  FloatRange.of(minDepth, maxDepth).containsIncludingEnd(depth);
    }

    /**
     * The test is strictly greater, so a sample exactly at depth is not below it; no parameter is
     * used.
     */
    public boolean isBelowDepth(EchoSample es, float depth) {
        return es.getDepth() > depth;
    }

    /**
     * Shifts the zero-based hfan by one before the test, so hfan 0 is tested as fan 1.
     */
    public boolean isWithinHorizontalFan(int hfan) {
        return horizontalFanRange.getValue().containsIncludingEnd(hfan + 1);
    }

    public boolean isWithinVerticalFan(int vfan) {
        return verticalFanRange.getValue().containsIncludingEnd(vfan);
    }

    /**
     * Compares the argument directly with growRange, ends included.
     */
    public boolean isWithinGrowRange(float depth) {
        return growRange.getValue().containsIncludingEnd(depth);
    }


    public int getMaxPingsFromSeed() { return maxPingsFromSeed.getIntValue(); }

    public int getMaxMissingPings() {
        return maxMissingPings.getIntValue();
    }

    /**
     * Both lists come from getParameters of this same class, so they hold the same parameters in
     * the same order.
     */
    public void copyFrom(SchoolGrowParameters other) {
        ParameterUtils.copyValues(getParameters(), other.getParameters());
    }


    /**
     * Floats are compared by their bit patterns, so NaN equals NaN while 0.0 and -0.0 differ. The
     * two headers are not compared.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        return o instanceof SchoolGrowParameters that
                && ntDate.getValue().equals(that.ntDate.getValue())
                && channel.getIntValue() == that.channel.getIntValue()
                && sampleIndex.getIntValue() == that.sampleIndex.getIntValue()
                && maxPingsFromSeed.getIntValue() == that.maxPingsFromSeed.getIntValue()
                && maxMissingPings.getIntValue() == that.maxMissingPings.getIntValue()
                && svRange.getValue().equals(that.svRange.getValue())
                && useSvAdjustments.getBooleanValue() == that.useSvAdjustments.getBooleanValue()
                && Float.floatToIntBits(fan1Correction.getFloatValue()) == Float.floatToIntBits(
                that.fan1Correction.getFloatValue())
                && Float.floatToIntBits(fan2Correction.getFloatValue()) == Float.floatToIntBits(
                that.fan2Correction.getFloatValue())
                && Float.floatToIntBits(fan3Correction.getFloatValue()) == Float.floatToIntBits(
                that.fan3Correction.getFloatValue())
                && growRange.getValue().equals(that.growRange.getValue())
                && useMinDepthLimit.getBooleanValue() == that.useMinDepthLimit.getBooleanValue()
                && useMaxDepthLimit.getBooleanValue() == that.useMaxDepthLimit.getBooleanValue()
                && depthRange.getValue().equals(that.depthRange.getValue())
                && growAboveDetectedDepth.getBooleanValue() == that.growAboveDetectedDepth.getBooleanValue()
                && horizontalFanRange.getValue().equals(that.horizontalFanRange.getValue())
                && verticalFanRange.getValue().equals(that.verticalFanRange.getValue())
                && useProcessedFiles.getBooleanValue() == that.useProcessedFiles.getBooleanValue()
                && doSmoothing.getBooleanValue() == that.doSmoothing.getBooleanValue()
                && erodeDilateFilterWidth.getIntValue() == that.erodeDilateFilterWidth.getIntValue()
                && Float.floatToIntBits(gridCellSize.getFloatValue()) == Float.floatToIntBits(that.gridCellSize.getFloatValue())
                && extendedParameterSet.getBooleanValue() == that.extendedParameterSet.getBooleanValue()
                && volumeRange.getValue().equals(that.volumeRange.getValue())
                && heightRange.getValue().equals(that.heightRange.getValue())
                && aspectRatioRange.getValue().equals(that.aspectRatioRange.getValue())
                && numPingsRange.getValue().equals(that.numPingsRange.getValue())
                && svTimesVolumeRange.getValue().equals(that.svTimesVolumeRange.getValue())
                && meanSvRange.getValue().equals(that.meanSvRange.getValue());
    }


    /**
     * Computed over getParameters rather than over the fields named in equals, so the two must
     * cover the same parameters.
     */
    @Override
    public int hashCode() {
        return ParameterUtils.hashCode(getParameters());
    }


    /**
     * Builds six criteria, each pairing one acceptance range with an extractor whose value is
     * narrowed to float. Each extractor casts its argument to SchoolContext, so any other context
     * type throws ClassCastException. Volume is read from the VolumeCorrectionSource group of the
     * extended parameters.
     */
    public List<AcceptanceCriterion> createAcceptanceCriteria() {
        return List.of(
                new AcceptanceCriterion(volumeRange,
                        schoolCtx -> (float) ((SchoolContext) schoolCtx)
                                .getExtendedParameters()
                                .getGroup(VolumeCorrectionSource.class)
                                .getVolume()),

                new AcceptanceCriterion(heightRange,
                        schoolCtx -> (float) ((SchoolContext) schoolCtx).getHeight()),

                new AcceptanceCriterion(aspectRatioRange,
                        schoolCtx -> (float) ((SchoolContext) schoolCtx).getAspectRatio()),

                new AcceptanceCriterion(numPingsRange,
                        schoolCtx -> (float) ((SchoolContext) schoolCtx).getPingRange().getPingCount()),

                new AcceptanceCriterion(svTimesVolumeRange,
                        schoolCtx -> (float) ((SchoolContext) schoolCtx).getSvTimesVolume()),

                new AcceptanceCriterion(meanSvRange,
                        schoolCtx ->(float)  ((SchoolContext) schoolCtx).getMeanSv())
        );
    }


    /**
     * Includes only BaseValueParameter instances, written as persistent name=value and joined with
     * ", ".
     */
    @Override
    public String toString() {
        return Utils.getAllOfType(getParameters(), BaseValueParameter.class)
                .map(param -> param.getPersistentName() + "=" + param.getValue())
                .collect(Collectors.joining(", "));
    }
}
