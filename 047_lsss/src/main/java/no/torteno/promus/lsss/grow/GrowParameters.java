/*
 * Holds the settings for growing a school from a seed sample and for accepting the grown result,
 * as editable parameters collected in a ParameterList that drives the Swing editor, copying,
 * hashing and the text form. The first three fields locate the seed by ping time, channel and
 * sample index, and they are hidden from the editor along with the processed-files flag. The range
 * helpers turn the limits into per-candidate tests that SchoolGrowChecker calls, and most bounds
 * are strict, so a value equal to a limit fails. equals compares every setting including the seed
 * location, so two sets match only when they describe the same seed with the same settings.
 */
package no.torteno.promus.lsss.grow;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import no.torteno.promus.sonar.grid.DepthDetection;
import no.torteno.tools.Formatter;
import no.torteno.tools.params.BooleanParameter;
import no.torteno.tools.params.ColumnGroup;
import no.torteno.tools.params.Constraint;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.IntParameter;
import no.torteno.tools.params.LongParameter;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.ParameterGroup;
import no.torteno.tools.params.ParameterHeading;
import no.torteno.tools.params.ParameterKey;
import no.torteno.tools.params.ParameterList;
import no.torteno.tools.params.ParameterUtils;
import no.torteno.tools.params.ui.ParameterEditor;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public class GrowParameters extends ParameterGroup {

    /**
     * Same string as the group key passed in the no-argument constructor.
     */
    public static final String GROW_PARAMETERS_TAG = "growParameters";

    /**
     * Seed location fields, filled by the three-argument constructor. They are hidden in the
     * editor but take part in equals, which ties a parameter set to one seed.
     */
    public final LongParameter ntDate = new LongParameter(new ParameterKey("mNTDate"), 0, ColumnGroup.NONE, "NTDate");
    public final IntParameter channelNo = new IntParameter(new ParameterKey("mChannelNo"), 0, ColumnGroup.NONE, "ChannelNo");
    public final IntParameter sampleIndex = new IntParameter(new ParameterKey("mSampleIndex"), 0, ColumnGroup.NONE, "SampleIndex");
    public final ParameterHeading criteriaGroup = new ParameterHeading("Criteria for growing school");
    /**
     * Limited to 0..1000 pings. getFilterWidth reads this value.
     */
    public final IntParameter maxPingsFromSeed = new IntParameter(new ParameterKey("MaxPingFromSeed", "Max pings from seed"), 20, ColumnGroup.COUNT, "Max pings from seed", Constraint.between(0, 1000));
    /**
     * SchoolGrower looks this many pings beyond the adjacent one in each direction, so 0 means
     * only the directly adjacent pings are tried.
     */
    public final IntParameter maxMissingPings = new IntParameter(new ParameterKey("MaxMissingPings", "Max missing pings"), 0, ColumnGroup.COUNT, "Max number of consecutive pings where school can be missing", Constraint.atLeast(0));
    /**
     * Limits are in dB and compared strictly by isSvInRange. With the defaults, -58 dB itself is
     * rejected and -50 dB is accepted.
     */
    public final FloatParameter minSv = new FloatParameter(new ParameterKey("mMinSv", "Min Sv"), -58.0f, ColumnGroup.DECIBEL, "Min Sv for growing");
    public final FloatParameter maxSv = new FloatParameter(new ParameterKey("mMaxSv", "Max Sv"), -35.0f, ColumnGroup.DECIBEL, "Max Sv for growing");
    /**
     * Limits are in metres from the transducer and compared strictly by isRangeValid. A cell whose
     * beam is missing gets range 0, which fails the default inner range of 10 m.
     */
    public final FloatParameter innerRange = new FloatParameter(new ParameterKey("mInnerRange", "Inner range"), 10.0f, ColumnGroup.METER, "Inner range for growing");
    public final FloatParameter outerRange = new FloatParameter(new ParameterKey("mOuterRange", "Outer range"), 1000.0f, ColumnGroup.METER, "Outer range for growing");
    /**
     * Compared strictly by isDepthInRange against the score from the checker's depth function, so
     * 15 m and 150 m themselves fail with the defaults.
     */
    public final FloatParameter minDepth = new FloatParameter(new ParameterKey("mMinDepth", "Min depth"), 15.0f, ColumnGroup.METER, "Min depth for growing");
    public final FloatParameter maxDepth = new FloatParameter(new ParameterKey("mMaxDepth", "Max depth"), 150.0f, ColumnGroup.METER, "Max depth for growing");
    /**
     * When set, SchoolGrowChecker rejects a seed that is not nearer than the detected depth. With
     * the flag cleared, or with no detection for the beam, the test passes.
     */
    public final BooleanParameter growAboveDetectedDepth = new BooleanParameter(new ParameterKey("GrowAboveDetectedDepth", "Grow above detected depth"), false, "Grow above detected depth (if detected depth is available)");
    /**
     * These bounds are 1-based, while isFanInRange receives a 0-based fan index and adds one. So
     * the defaults 1..19 accept indices 0..18.
     */
    public final IntParameter minFanNumber = new IntParameter(new ParameterKey("mMinFanNumber", "Min fan number"), 1, ColumnGroup.NONE, "Minimal fan number for growing");
    public final IntParameter maxFanNumber = new IntParameter(new ParameterKey("mMaxFanNumber", "Max fan number"), 19, ColumnGroup.NONE, "Maximal fan number for growing");
    /**
     * Also 1-based, but isVerticalFanInRange adds nothing, so SchoolGrowChecker passes the 0-based
     * vertical fan number plus one.
     */
    public final IntParameter minVerticalFanNumber = new IntParameter(new ParameterKey("mMinVerticalFanNumber", "Minimal vertical fan number"), 1, ColumnGroup.NONE, "Minimal vertical fan number for growing. The leftmost fans as seen from the transducer have the lowest fan numbers.");
    public final IntParameter maxVerticalFanNumber = new IntParameter(new ParameterKey("mMaxVerticalFanNumber", "Maximal vertical fan number"), 24, ColumnGroup.NONE, "Maximal vertical fan number for growing. The rightmost fans as seen from the transducer have the highest fan numbers.");
    public final BooleanParameter useProcessedFiles = new BooleanParameter(new ParameterKey("GrowOnProcessedFiles", "Use processed files"), false, "Use processed files for growing school");
    /**
     * Chooses between averageSv over the seed and its neighbours and the single stored sample in
     * SchoolGrowChecker.sampleSv.
     */
    public final BooleanParameter doSmoothing = new BooleanParameter(new ParameterKey("DoSmoothing", "Do smoothing"), true, "Use smoothing in growing");
    /**
     * Constrained to 1..9.
     */
    public final IntParameter erodeDilateFilterWidth = new IntParameter(new ParameterKey("ErodeDilateFilterWidth", "Width of erode/dilate filter"), 5, ColumnGroup.COUNT, "Width of erode / dilate filter and resolution of best surface computation. An odd number is recommended", Constraint.between(1, 9));
    public final FloatParameter gridCellSize = new FloatParameter(new ParameterKey("GridCellSize", "Size of the grid cells of the gridded school"), 5.0f, ColumnGroup.METER, "Size of the grid cells of the gridded school", Constraint.atLeast(0f));
    public final BooleanParameter extendedParameterSet = new BooleanParameter(new ParameterKey("ExtendedParameterSet", "Extended parameter set"), true, "Compute an extended set of parameters (takes more time).");
    public final ParameterHeading acceptanceCriteria = new ParameterHeading("Acceptance criteria for grown school");
    public final FloatParameter minVolume = new FloatParameter(new ParameterKey("MinVolume", "Minimum (uncorrected) volume"), 0.01f, ColumnGroup.CUBIC_METER, "Minimum (uncorrected) volume of school");
    public final FloatParameter maxHeight = new FloatParameter(new ParameterKey("MaxHeight", "Maximum (uncorrected) height"), 75.0f, ColumnGroup.METER, "Maximum (uncorrected) height of school");
    public final FloatParameter maxAspectRatio = new FloatParameter(new ParameterKey("MaxAspectRatio", "Maximum (uncorrected) aspect ratio"), 4.0f, ColumnGroup.RATIO, "Maximum (uncorrected) aspect ratio of school");
    public final IntParameter minNumPings = new IntParameter(new ParameterKey("MinNumPings", "Minimum number of pings in school"), 1, ColumnGroup.COUNT, "Minimum number of pings in school", Constraint.atLeast(1));
    public final FloatParameter minSvTimesVolume = new FloatParameter(new ParameterKey("SvTimesVolume", "Minimum sv times volume"), 0f, new ColumnGroup("4π 1852² m²"), "Minimum average sv times volume for school", Constraint.atLeast(0f));
    /**
     * The default already sits at the highest value its constraint allows.
     */
    public final FloatParameter maxSvTimesVolume = new FloatParameter(new ParameterKey("MaxSvTimesVolume", "Maximum sv times volume"), 1000_000_000_000_000f, new ColumnGroup("4π 1852² m²"), "Maximum average sv times volume for school", Constraint.atMost(1000_000_000_000_000f));

    /**
     * copyFrom, hashCode, createEditor, toString and getChildren all work through this list, while
     * equals reads the fields directly.
     */
    public final ParameterList parameterList = new ParameterList(this);

    /**
     * Hides the seed location and processed-files flag from the editor. Every other constructor
     * runs this one first, so those fields stay hidden in all instances.
     */
    public GrowParameters() {
        super(new ParameterKey("growParameters"));
        ntDate.setVisible(false);
        channelNo.setVisible(false);
        sampleIndex.setVisible(false);
        useProcessedFiles.setVisible(false);
    }

    /**
     * Sets the seed location on top of the default settings.
     */
    public GrowParameters(long ntDate, int channelNo, int sampleIndex) {
        this();
        this.ntDate.setValue(ntDate);
        this.channelNo.setValue(channelNo);
        this.sampleIndex.setValue(sampleIndex);
    }

    /**
     * A null element leaves every parameter at its default.
     */
    public GrowParameters(@Nullable Element el) {
        this();
        if (el != null) {
            load(el);
        }
    }

    /**
     * Starts from the defaults and the hidden flags, then takes the values of other.
     */
    public GrowParameters(GrowParameters other) {
        this();
        copyFrom(other);
    }

    public JComponent createPanel() {
        return createEditor(true);
    }

    /**
     * The predicate returns the same flag for every cell, so false yields a read-only view of the
     * same parameter list.
     */
    public JComponent createEditor(boolean enabled) {
        ParameterEditor pe = new ParameterEditor(parameterList);
        pe.getTableModel().setEditablePredicate(im -> enabled);
        return pe.getComponent();
    }

    @Override
    public Collection<? extends ParameterGroup> getChildren() {
        // The list is the only child, so group-level operations of the base class reach the
        // parameters through it.
        return Collections.singletonList(parameterList);
    }

    /**
     * Strict on both sides. The NO_VALUE marker of -9999 that SchoolGrowChecker returns for
     * missing samples fails unless minSv is set below it.
     */
    public boolean isSvInRange(float logSv) {
        return minSv.floatValue() < logSv && maxSv.floatValue() > logSv;
    }

    public boolean isDepthInRange(float depth) {
        return minDepth.floatValue() < depth && maxDepth.floatValue() > depth;
    }

    /**
     * Compares the detection's range with the given value, which SchoolGrowChecker supplies as a
     * range in metres. A true result means the sample lies nearer than the detection. No parameter
     * is read.
     */
    public boolean isAboveSv(DepthDetection detected, float sv) {
        return detected.getRange() > sv;
    }

    /**
     * Example: with bounds 1..19, fanNumber 18 becomes 19 and passes, while 19 becomes 20 and
     * fails.
     */
    public boolean isFanInRange(int fanNumber) {
        return fanNumber + 1 >= minFanNumber.intValue()
            && fanNumber + 1 <= maxFanNumber.intValue();
    }

    /**
     * Both bounds are inclusive, and the argument must already be 1-based.
     */
    public boolean isVerticalFanInRange(int vFanNumber) {
        return vFanNumber >= minVerticalFanNumber.intValue()
            && vFanNumber <= maxVerticalFanNumber.intValue();
    }

    /**
     * Both bounds are exclusive, so with the defaults, 10 m and 1000 m are both out of range.
     */
    public boolean isRangeValid(float range) {
        return range > innerRange.floatValue()
            && range < outerRange.floatValue();
    }

    public int getFilterWidth() {
        return maxPingsFromSeed.intValue();
    }

    public int getMaxMissingPings() {
        return maxMissingPings.intValue();
    }

    /**
     * Copies parameter values from other's list into this one. Both lists come from GrowParameters
     * and so hold the same parameters.
     */
    public void copyFrom(GrowParameters other) {
        ParameterUtils.copyValues(parameterList.getParameters(), other.parameterList.getParameters());
    }

    @Override
    public int hashCode() {
        // Hashes the values in the list, while equals below compares the fields one by one.
        return ParameterUtils.hashValues(parameterList.getParameters());
    }

    @Override
    public boolean equals(Object obj) {
        // Float fields are compared with ==, so NaN never matches and 0.0 matches -0.0. The seed
        // fields are included, which lets SchoolGrowChecker.checkSchool treat equal parameters as
        // a school grown from the same seed.
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GrowParameters)) {
            return false;
        }
        final GrowParameters other = (GrowParameters) obj;
        return ntDate.longValue() == other.ntDate.longValue()
            && channelNo.intValue() == other.channelNo.intValue()
            && sampleIndex.intValue() == other.sampleIndex.intValue()
            && maxPingsFromSeed.intValue() == other.maxPingsFromSeed.intValue()
            && maxMissingPings.intValue() == other.maxMissingPings.intValue()
            && minSv.floatValue() == other.minSv.floatValue()
            && maxSv.floatValue() == other.maxSv.floatValue()
            && innerRange.floatValue() == other.innerRange.floatValue()
            && outerRange.floatValue() == other.outerRange.floatValue()
            && minDepth.floatValue() == other.minDepth.floatValue()
            && maxDepth.floatValue() == other.maxDepth.floatValue()
            && growAboveDetectedDepth.booleanValue() == other.growAboveDetectedDepth.booleanValue()
            && minFanNumber.intValue() == other.minFanNumber.intValue()
            && maxFanNumber.intValue() == other.maxFanNumber.intValue()
            && ((Integer) minVerticalFanNumber.getValue()).intValue() == other.minVerticalFanNumber.intValue()
            && maxVerticalFanNumber.intValue() == other.maxVerticalFanNumber.intValue()
            && useProcessedFiles.booleanValue() == other.useProcessedFiles.booleanValue()
            && doSmoothing.booleanValue() == other.doSmoothing.booleanValue()
            && erodeDilateFilterWidth.intValue() == other.erodeDilateFilterWidth.intValue()
            && gridCellSize.floatValue() == other.gridCellSize.floatValue()
            && extendedParameterSet.booleanValue() == other.extendedParameterSet.booleanValue()
            && minVolume.floatValue() == other.minVolume.floatValue()
            && maxHeight.floatValue() == other.maxHeight.floatValue()
            && maxAspectRatio.floatValue() == other.maxAspectRatio.floatValue()
            && minNumPings.intValue() == other.minNumPings.intValue()
            && minSvTimesVolume.floatValue() == other.minSvTimesVolume.floatValue()
            && maxSvTimesVolume.floatValue() == other.maxSvTimesVolume.floatValue();
    }

    @Override
    public String toString() {
        // Keeps only Parameter instances from the list and joins name=value pairs with a comma and
        // a space.
        return Formatter.instancesOf(parameterList.getParameters().stream(), Parameter.class)
            .map(p -> p.getName() + "=" + p.getValue())
            .collect(Collectors.joining(", "));
    }

}
