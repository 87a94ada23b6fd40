/*
 * Holds the settings for growing a school as named options under two headings: criteria used while
 * growing, and ranges that a finished school must fall inside. The seed fields ntDate, channelNo
 * and sampleIndex are disabled for editing and are set through a constructor. getParameters fixes
 * the order of all options, and that one list drives the editor, copyFrom, hashCode and toString,
 * while equals names each value option by hand. The isXxx predicates test single Sv values,
 * depths, fans and ranges during growth. getAcceptanceCriteria turns the second group into
 * SchoolCriterion checks over a GrownSchool.
 */
package no.torteno.promus.lsss.school;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import no.torteno.korona.data.ping.PingLocation;
import no.torteno.promus.data.echo.sample.Sample;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.promus.lsss.school.grown.parameters.geometry.VolumeParameters;
import no.torteno.tools.CollectionUtils;
import no.torteno.tools.numeric.Interval;
import no.torteno.tools.options.BooleanOption;
import no.torteno.tools.options.Constraints;
import no.torteno.tools.options.FloatOption;
import no.torteno.tools.options.IntOption;
import no.torteno.tools.options.LongOption;
import no.torteno.tools.options.Option;
import no.torteno.tools.options.OptionHeading;
import no.torteno.tools.options.OptionName;
import no.torteno.tools.options.OptionProvider;
import no.torteno.tools.options.OptionSet;
import no.torteno.tools.options.OptionSetWrapper;
import no.torteno.tools.options.OptionUtils;
import no.torteno.tools.options.RangeOption;
import no.torteno.tools.options.Unit;
import no.torteno.tools.options.ValueOption;
import no.torteno.tools.options.editor.OptionEditor;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Parameters for growing a school, and the acceptance criteria for the grown
 * school.
 *
 */
public final class GrowParameters extends OptionSet implements OptionProvider {

    /**
     * Passed to the superclass constructor as the name of this option set.
     */
    public static final String NAME = "growParameters";

    /**
     * ntDate, channelNo and sampleIndex identify the seed; the no-argument constructor disables
     * all three, so only code (the seed constructor, load or copyFrom) sets them.
     */
    public final LongOption ntDate
            = new LongOption(new OptionName("mNTDate"), 0L, Unit.NONE, "NTDate");
    public final IntOption channelNo
            = new IntOption(new OptionName("mChannelNo"), 0, Unit.NONE, "ChannelNo");
    public final IntOption sampleIndex
            = new IntOption(new OptionName("mSampleIndex"), 0, Unit.NONE, "SampleIndex");

    /**
     * Headings are not value options; they sit in the getParameters list only to group the options
     * that follow them in the editor.
     */
    private final OptionHeading criteria = new OptionHeading("Criteria for growing school");

    /**
     * Constrained to 0..1000 pings; read by growth code through getMaxPingsFromSeed.
     */
    public final IntOption maxPingsFromSeed = new IntOption(new OptionName("MaxPingFromSeed", "Max pings from seed"), 40, Unit.COUNT,
            Constraints.between(0, 1000), "Max pings from seed");

    /**
     * Counts consecutive pings without school, so 0 means growth stops at the first ping where the
     * school is missing.
     */
    public final IntOption maxMissingPings = new IntOption(new OptionName("MaxMissingPings", "Max missing pings"), 2, Unit.COUNT,
            Constraints.atLeast(0), "Max number of consecutive pings where school can be missing");

    /**
     * Bounds for isSvWithinRange, default -58..-33 dB, compared after the fan correction is
     * subtracted.
     */
    public final RangeOption svRange = new RangeOption(new OptionName("Sv"), -58f, -33f, Unit.DECIBEL,
            "Min/max Sv for growing");

    /**
     * The listener registered in the constructor copies this flag into the enabled state of the
     * three fan corrections; isSvWithinRange itself reads the corrections without looking at this
     * flag.
     */
    public final BooleanOption svAdjustments = new BooleanOption(new OptionName("SvDetails", "Set Sv adjustments"), false, "Settings for adjusting min/max Sv criteria for growing for the uppermost fans");

    /**
     * Subtracted from Sv for fan number 1 in isSvWithinRange; fan2Correction and fan3Correction do
     * the same for fans 2 and 3.
     */
    public final FloatOption fan1Correction = new FloatOption(new OptionName("Fan1Correction", "Correction for uppermost fan"),
            0f, Unit.DECIBEL, "Min/max Sv criteria correction for uppermost fan (closest to the surface)");

    public final FloatOption fan2Correction = new FloatOption(new OptionName("Fan2Correction", "Correction for second uppermost fan"),
            0f, Unit.DECIBEL, "Min/max Sv criteria correction for second uppermost fan");

    public final FloatOption fan3Correction = new FloatOption(new OptionName("Fan3Correction", "Correction for third uppermost fan"),
            0f, Unit.DECIBEL, "Min/max Sv criteria correction for third uppermost fan");

    /**
     * Checked by isWithinRange with strict bounds, so with the defaults a range of exactly 10 m or
     * 1000 m fails.
     */
    public final RangeOption range = new RangeOption(new OptionName("Range"), 10f, 1000f, Unit.METER,
            "Min/max range for growing");

    /**
     * When true, isWithinDepthLimits takes the lower bound from depth.min; when false, it takes
     * the lower bound from the per-ping DepthLimits range. useMaxDepthLimits works the same way
     * for the upper bound.
     */
    public final BooleanOption useMinDepthLimit = new BooleanOption(new OptionName("UseMinDepthLimit",
            "Use min depth limit (if checked)"), true, "Otherwise use min depth limit per ping that can be edited in the phantom echogram");

    public final BooleanOption useMaxDepthLimits = new BooleanOption(new OptionName("UseMaxDepthLimits",
            "Use max depth limit (if checked)"), true, "Otherwise use max depth limit per ping that can be edited in the phantom echogram");

    public final RangeOption depth = new RangeOption(new OptionName("Depth"), 0f, 200f, Unit.METER,
            "Min/max depth for growing");

    public final BooleanOption growAboveDetectedDepth = new BooleanOption(new OptionName("GrowAboveDetectedDepth", "Grow above detected depth"), false, "Grow above detected depth (if detected depth is available)");

    /**
     * isValidHorizontalFan adds one to its argument before testing, so with the default 1..20 fan
     * indexes 0..19 pass.
     */
    public final RangeOption horizontalFan = new RangeOption(new OptionName("HorizontalFan", "Horizontal fan"), 1f, 20f, Unit.NONE);

    /**
     * Unlike horizontalFan, this interval is tested against the fan number unchanged.
     */
    public final RangeOption verticalFan = new RangeOption(new OptionName("VerticalFan", "Vertical fan"), 1f, 25f, Unit.NONE,
            "Vertical fan numbers for growing. The leftmost fans as seen from the transducer have the lowest fan numbers");

    /**
     * Disabled in the constructor, so its value comes only from load or copyFrom.
     */
    public final BooleanOption growOnProcessedFiles = new BooleanOption(new OptionName("GrowOnProcessedFiles", "Use processed files"), false, "Use processed files for growing school");

    public final BooleanOption doSmoothing = new BooleanOption(new OptionName("DoSmoothing", "Do smoothing"), true, "Use smoothing in growing");

    /**
     * Constrained to 1..9 cells; even widths are allowed even though the description recommends
     * odd ones.
     */
    public final IntOption erodeDilateFilterWidth = new IntOption(new OptionName("ErodeDilateFilterWidth", "Width of erode/dilate filter"), 5, Unit.COUNT,
            Constraints.between(1, 9),
            "Width of erode / dilate filter and resolution of best surface computation. An odd number is recommended");

    public final FloatOption gridCellSize = new FloatOption(new OptionName("GridCellSize", "Size of the grid cells of the gridded school"), 2.5f, Unit.METER,
            Constraints.atLeast(0f), "Size of the grid cells of the gridded school");

    public final BooleanOption extendedParameterSet = new BooleanOption(new OptionName("ExtendedParameterSet", "Extended parameter set"), true, "Compute an extended set of parameters (takes more time)");

    private final OptionHeading acceptanceCriteria = new OptionHeading("Acceptance criteria for grown school");

    /**
     * An upper bound of positive infinity leaves volume with no upper limit by default;
     * aspectRatio uses negative infinity the same way for its lower bound.
     */
    public final RangeOption volume = new RangeOption(new OptionName("Volume", "Min/max (uncorrected) volume"), 250f, Float.POSITIVE_INFINITY, Unit.CUBIC_METER,
            "Min/max (uncorrected) volume of school");

    public final RangeOption height = new RangeOption(new OptionName("Height", "Min/max (uncorrected) height"), 3f, 150f, Unit.METER,
            "Min/max (uncorrected) height of school");

    public final RangeOption aspectRatio = new RangeOption(new OptionName("AspectRatio", "Min/max (uncorrected) aspect ratio"), Float.NEGATIVE_INFINITY, 10f, Unit.RATIO,
            "Min/max uncorrected) aspect ratio of school");

    /**
     * Counted against GrownSchool.getPings().count() by the matching SchoolCriterion.
     */
    public final RangeOption numPings = new RangeOption(new OptionName("NumPings", "Min/max number of pings in school"), 7f, Float.POSITIVE_INFINITY, Unit.COUNT,
            Constraints.atLeast(1f), "Min/max number of pings in school");

    /**
     * The unit is built on the spot because none of the predefined Unit constants expresses sv
     * times volume.
     */
    public final RangeOption svXVolume = new RangeOption(new OptionName("SvXVolume", "Min/max sv times volume"), 25000f, 1e10f, new Unit("4π 1852² m²"),
            Constraints.atLeast(0f), "Min/max average sv times volume for school");

    public final RangeOption meanSv = new RangeOption(new OptionName("MeanSv", "Min/max average Sv"), -55f, -35f, Unit.DECIBEL,
            "Min/max average Sv");

    /**
     * Every other constructor calls this one first, so the disabled states and the svAdjustments
     * listener are in place before any value is set.
     */
    public GrowParameters() {
        super(new OptionName(NAME));
        ntDate.setEnabled(false);
        channelNo.setEnabled(false);
        sampleIndex.setEnabled(false);
        growOnProcessedFiles.setEnabled(false);
        svAdjustments.addValueListener(s -> {
            fan1Correction.setEnabled(s);
            fan2Correction.setEnabled(s);
            fan3Correction.setEnabled(s);
        });
    }

    /**
     * Setting the values after this() works even though the options are disabled, because enabling
     * only controls editing.
     */
    public GrowParameters(long ntDate, int channelNo, int sampleIndex) {
        this();
        this.ntDate.setValue(ntDate);
        this.channelNo.setValue(channelNo);
        this.sampleIndex.setValue(sampleIndex);
    }

    /**
     * Creates a new instance, reading values from the element if one is given.
     *
     * @param element Optional element to read values from.
     */
    public GrowParameters(@Nullable Element element) {
        this();
        // A null element leaves every option at its default.
        if (element != null) {
            load(element);
        }
    }

    /**
     * Copies values position by position through copyFrom; the listener added by this() reacts if
     * svAdjustments changes.
     */
    public GrowParameters(GrowParameters source) {
        this();
        copyFrom(source);
    }

    /**
     * Builds a new immutable list on each call. Its order sets the editor layout and is what lets
     * copyFrom and hashCode pair options by position, so add any new option here as well as in
     * equals.
     */
    public List<? extends Option<?>> getParameters() {
        return List.of(
                ntDate, //
                channelNo, //
                sampleIndex, //
                criteria, //
                maxPingsFromSeed, //
                maxMissingPings, //
                svRange, //
                svAdjustments, //
                fan1Correction, //
                fan2Correction, //
                fan3Correction, //
                range, //
                useMinDepthLimit, //
                useMaxDepthLimits, //
                depth, //
                growAboveDetectedDepth, //
                horizontalFan, //
                verticalFan, //
                growOnProcessedFiles, //
                doSmoothing, //
                erodeDilateFilterWidth, //
                gridCellSize, //
                extendedParameterSet, //
                acceptanceCriteria, //
                volume, //
                height, //
                aspectRatio, //
                numPings, //
                svXVolume, //
                meanSv);
    }

    /**
     * Same as createFilteredEditor(true), so every option is visible.
     */
    public JComponent createEditor() {
        return createFilteredEditor(true);
    }

    public JComponent createFilteredEditor(boolean showAll) {
        OptionEditor editor = new OptionEditor(getParameters());
        // The filter ignores the item and returns showAll for each, so false hides every option
        // rather than a subset.
        editor.visibilityFilter().set(item -> showAll);
        return editor.createComponent();
    }

    @Override
    public Collection<? extends OptionSet> getChildren() {
        // Exposes this set to OptionProvider callers as a single wrapped child.
        return List.of(new OptionSetWrapper(this));
    }

    /**
     * Applies the fan correction only for fans 1 to 3, then checks the corrected value strictly
     * inside svRange. For example, Sv -32 on fan 1 with a 2 dB correction gives -34, which lies
     * inside -58..-33 and passes; the same Sv on fan 4 stays at -32 and fails.
     */
    public boolean isSvWithinRange(float sV, int fanNumber) {
        float fanCorrection;
        switch (fanNumber) {
            case 1 -> fanCorrection = fan1Correction.floatValue();
            case 2 -> fanCorrection = fan2Correction.floatValue();
            case 3 -> fanCorrection = fan3Correction.floatValue();
            default -> fanCorrection = 0;
        }
        float correctedSv = sV - fanCorrection;
        return ((Interval) svRange.getValue()).min < correctedSv && ((Interval) svRange.getValue()).max > correctedSv;
    }

    /**
     * Chooses each bound separately from the fixed depth range or the per-ping limits. For
     * example, with useMinDepthLimit true, useMaxDepthLimits false, depth 0..200 and a ping limit
     * of 5..150, the test interval is 0..150.
     */
    public boolean isWithinDepthLimits(float depth1, PingLocation pingLocation, DepthLimits depthLimits) {
        // Fetched even when both flags are true and neither bound is used.
        Interval range = depthLimits.getRange(pingLocation);
        Interval limit = Interval.of(
                useMinDepthLimit.booleanValue() ? ((Interval) depth.getValue()).min : range.min,
                useMaxDepthLimits.booleanValue() ? ((Interval) depth.getValue()).max : range.max);
        return limit.contains(depth1);
    }

    /**
     * Uses no option of this set; the threshold comes entirely from the caller.
     */
    public boolean isValueAbove(Sample sample, float threshold) {
        return sample.getValue() > threshold;
    }

    public boolean isValidHorizontalFan(int fanNumber) {
        return ((Interval) horizontalFan.getValue()).contains(fanNumber + 1);
    }

    public boolean isValidVerticalFan(int fanNumber) {
        return ((Interval) verticalFan.getValue()).contains(fanNumber);
    }

    /**
     * The parameter shadows the range field, hence this.range; both bounds are strict.
     */
    public boolean isWithinRange(float range) {
        return ((Interval) this.range.getValue()).min < range && ((Interval) this.range.getValue()).max > range;
    }

    public int getMaxPingsFromSeed() {
        return maxPingsFromSeed.intValue();
    }

    public int getMaxMissingPings() {
        return maxMissingPings.intValue();
    }

    /**
     * Relies on both lists coming from getParameters, so values are matched by position and the
     * source keeps its own values.
     */
    public void copyFrom(GrowParameters source) {
        OptionUtils.copyValues(getParameters(), source.getParameters());
    }

    /**
     * Compares every value option of getParameters but no heading. Floats go through
     * floatToIntBits, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GrowParameters)) {
            return false;
        }
        GrowParameters other = (GrowParameters) obj;
        return ntDate.longValue() == other.ntDate.longValue() //
                && channelNo.intValue() == other.channelNo.intValue() //
                && sampleIndex.intValue() == other.sampleIndex.intValue() //
                && maxPingsFromSeed.intValue() == other.maxPingsFromSeed.intValue() //
                && maxMissingPings.intValue() == other.maxMissingPings.intValue() //
                && svRange.getValue().equals(other.svRange.getValue()) //
                && svAdjustments.booleanValue() == other.svAdjustments.booleanValue() //
                && Float.floatToIntBits(fan1Correction.floatValue()) == Float.floatToIntBits(other.fan1Correction.floatValue()) //
                && Float.floatToIntBits(fan2Correction.floatValue()) == Float.floatToIntBits(other.fan2Correction.floatValue()) //
                && Float.floatToIntBits(fan3Correction.floatValue()) == Float.floatToIntBits(other.fan3Correction.floatValue()) //
                && range.getValue().equals(other.range.getValue()) //
                && useMinDepthLimit.booleanValue() == other.useMinDepthLimit.booleanValue() //
                && useMaxDepthLimits.booleanValue() == other.useMaxDepthLimits.booleanValue() //
                && depth.getValue().equals(other.depth.getValue()) //
                && growAboveDetectedDepth.booleanValue() == other.growAboveDetectedDepth.booleanValue() //
                && horizontalFan.getValue().equals(other.horizontalFan.getValue()) //
                && verticalFan.getValue().equals(other.verticalFan.getValue()) //
                && growOnProcessedFiles.booleanValue() == other.growOnProcessedFiles.booleanValue() //
                && doSmoothing.booleanValue() == other.doSmoothing.booleanValue() //
                && erodeDilateFilterWidth.intValue() == other.erodeDilateFilterWidth.intValue() //
                && Float.floatToIntBits(gridCellSize.floatValue()) == Float.floatToIntBits(other.gridCellSize.floatValue()) //
                && extendedParameterSet.booleanValue() == other.extendedParameterSet.booleanValue() //
                && volume.getValue().equals(other.volume.getValue()) //
                && height.getValue().equals(other.height.getValue()) //
                && aspectRatio.getValue().equals(other.aspectRatio.getValue()) //
                && numPings.getValue().equals(other.numPings.getValue()) //
                && svXVolume.getValue().equals(other.svXVolume.getValue()) //
                && meanSv.getValue().equals(other.meanSv.getValue());
    }

    @Override
    public int hashCode() {
        // Hashes the same ordered option list that copyFrom uses.
        return OptionUtils.hash(getParameters());
    }

    /**
     * Each criterion reads its option's interval once, when it is built, so call this after the
     * options hold their final values. The volume lambda casts the entry that the school stores
     * under the VolumeParameters class key.
     */
    public List<SchoolCriterion> getAcceptanceCriteria() {
        return List.of(
                new SchoolCriterion(volume, s -> ((VolumeParameters) s.getParameters().get(VolumeParameters.class)).getVolume()),
                new SchoolCriterion(height, s -> (float) s.getHeight()),
                new SchoolCriterion(aspectRatio, s -> (float) s.getAspectRatio()),
                new SchoolCriterion(numPings, s -> s.getPings().count()),
                new SchoolCriterion(svXVolume, s -> (float) s.getSvTimesVolume()),
                new SchoolCriterion(meanSv, s -> (float) s.getMeanSv()));
    }

    @Override
    public String toString() {
        // Keeps only ValueOption instances and joins them as key=value pairs in getParameters
        // order.
        return CollectionUtils.filterByType(getParameters(), ValueOption.class)
                .map(o -> o.getKey() + "=" + o.getValue())
                .collect(Collectors.joining(", "));
    }

}
