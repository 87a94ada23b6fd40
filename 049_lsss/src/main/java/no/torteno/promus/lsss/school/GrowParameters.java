/*
 * Holds the settings for growing a school from a seed and for accepting the grown school, as named
 * parameters. They can be written to and read from an XML element, copied, compared and edited in
 * a Swing component. getParameters fixes one order of all parameters, which toXml, read, copyFrom,
 * hashCode, toString and createComponent all walk. While spreading, growth code asks the
 * predicates (isInFanRange, isInDepthRange, inHorizontalFan, inVerticalFan, inRange). getCriteria
 * turns the acceptance ranges into Criterion checks on a finished School. Every other constructor
 * first runs the no-argument one, which hides the bookkeeping parameters and links the fan
 * corrections' visibility to svDetails.
 */
package no.torteno.promus.lsss.school;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.JComponent;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.datagram.Dep0Datagram;
import no.torteno.promus.lsss.engine.core.DepthLimits;
import no.torteno.promus.lsss.c.a.a.render.SchoolGridCache;
import no.torteno.tools.MathUtils;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.LongParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterSet;
import no.torteno.tools.param.ParameterSource;
import no.torteno.tools.param.ParameterUtils;
import no.torteno.tools.param.RangeParameter;
import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.ValueParameter;
import no.torteno.tools.param.gui.ParameterEditor;

import org.dom4j.Element;
import org.jetbrains.annotations.Nullable;

public final class GrowParameters extends ParameterGroup

        implements ParameterSource {

    /**
     * Used as the group's name by the constructor and as the element name set by toXml.
     */
    public static final String GROW_PARAMETERS_TAG = "growParameters";
    /**
     * ntDate, channelNo and sampleIndex are hidden from the editor by the constructor and are set
     * here only by the three-argument constructor. They still take part in equals, so two
     * otherwise identical settings with different values here are not equal.
     */
    public final LongParameter ntDate = new LongParameter(new ParameterName("mNTDate"), 0L, Unit.NONE, "NTDate");
    public final IntParameter channelNo = new IntParameter(new ParameterName("mChannelNo"), 0, Unit.NONE, "ChannelNo");
    public final IntParameter sampleIndex = new IntParameter(new ParameterName("mSampleIndex"), 0, Unit.NONE, "SampleIndex");
    private final LabelParameter criteriaHeader = new LabelParameter(new ParameterName("Criteria for growing school"));
    /**
     * Default 40. The validator limits it to 0–1000, and getMaxPingsFromSeed exposes it.
     */
    public final IntParameter maxPingsFromSeed = new IntParameter(new ParameterName("MaxPingFromSeed", "Max pings from seed"), 40, Unit.COUNT, Validators.between(0, 1000), "Max pings from seed");
    /**
     * Default 2, never negative. SchoolGrower.expand tries up to this many plus one pings on each
     * side of the seed ping, and getPingMargin returns the same value.
     */
    public final IntParameter maxMissingPings = new IntParameter(new ParameterName("MaxMissingPings", "Max missing pings"), 2, Unit.COUNT, Validators.atLeast(Integer.valueOf(0)), "Max number of consecutive pings where school can be missing");
    /**
     * The Sv window for growing, −58 to −33 dB by default. isInFanRange tests it with open bounds
     * after removing any fan correction.
     */
    public final RangeParameter sv = new RangeParameter(new ParameterName("Sv"), -58, -33, Unit.DECIBELS, "Min/max Sv for growing");
    /**
     * Turning this on or off shows or hides the three fan corrections through the listener added
     * in the constructor.
     */
    public final BooleanParameter svDetails = new BooleanParameter(
            new ParameterName("SvDetails", "Set Sv adjustments"),
            false,
            "Settings for adjusting min/max Sv criteria for growing for the uppermost fans"
    );
    /**
     * Subtracted from a sample's Sv for fan 1 before the window test. For example, with correction
     * 3, an Sv of −32 becomes −35, which lies inside (−58, −33).
     */
    public final FloatParameter fan1Correction = new FloatParameter(
            new ParameterName("Fan1Correction", "Correction for uppermost fan"),
            0,
            Unit.DECIBELS,
            "Min/max Sv criteria correction for uppermost fan (closest to the surface)"
    );
    public final FloatParameter fan2Correction = new FloatParameter(
            new ParameterName("Fan2Correction", "Correction for second uppermost fan"),
            0,
            Unit.DECIBELS,
            "Min/max Sv criteria correction for second uppermost fan"
    );
    public final FloatParameter fan3Correction = new FloatParameter(
            new ParameterName("Fan3Correction", "Correction for third uppermost fan"),
            0,
            Unit.DECIBELS,
            "Min/max Sv criteria correction for third uppermost fan"
    );
    /**
     * inRange tests this window with open bounds, so with the defaults a range of exactly 10 or
     * 1000 m is rejected.
     */
    public final RangeParameter range = new RangeParameter(new ParameterName("Range"), 10, 1000, Unit.METRES, "Min/max range for growing");
    /**
     * When true, the depth parameter's lower bound replaces the per-ping lower limit from
     * DepthLimits in isInDepthRange.
     */
    public final BooleanParameter useMinDepthLimit = new BooleanParameter(
            new ParameterName("UseMinDepthLimit", "Use min depth limit (if checked)"),
            true,
            "Otherwise use min depth limit per ping that can be edited in the phantom echogram"
    );
    /**
     * Same as useMinDepthLimit, but for the upper bound.
     */
    public final BooleanParameter useMaxDepthLimits = new BooleanParameter(
            new ParameterName("UseMaxDepthLimits", "Use max depth limit (if checked)"),
            true,
            "Otherwise use max depth limit per ping that can be edited in the phantom echogram"
    );
    /**
     * Supplies the fixed bounds that isInDepthRange uses when the two flags above are set.
     */
    public final RangeParameter depth = new RangeParameter(new ParameterName("Depth"), 0, 200, Unit.METRES, "Min/max depth for growing");
    public final BooleanParameter growAboveDetectedDepth = new BooleanParameter(
            new ParameterName("GrowAboveDetectedDepth", "Grow above detected depth"),
            false,
            "Grow above detected depth (if detected depth is available)"
    );
    /**
     * inHorizontalFan adds one to the fan number before testing, so fan index 0 is compared with
     * this range's 1, while inVerticalFan tests the number unchanged.
     */
    public final RangeParameter horizontalFan = new RangeParameter(new ParameterName("HorizontalFan", "Horizontal fan"), 1, 20, Unit.NONE);
    public final RangeParameter verticalFan = new RangeParameter(new ParameterName("VerticalFan", "Vertical fan"), 1, 25, Unit.NONE,
            "Vertical fan numbers for growing. The leftmost fans as seen from the transducer have the lowest fan numbers"
    );
    /**
     * Hidden from the editor by the constructor.
     */
    public final BooleanParameter growOnProcessedFiles = new BooleanParameter(
            new ParameterName("GrowOnProcessedFiles", "Use processed files"),
            false,
            "Use processed files for growing school"
    );
    public final BooleanParameter doSmoothing = new BooleanParameter(
            new ParameterName("DoSmoothing", "Do smoothing"),
            true,
            "Use smoothing in growing");
    /**
     * Limited to 1–9, default 5. SurfaceResolution reads this value.
     */
    public final IntParameter erodeDilateFilterWidth = new IntParameter(
            new ParameterName("ErodeDilateFilterWidth", "Width of erode/dilate filter"),
            5,
            Unit.COUNT,
            Validators.between(1, 9),
            "Width of erode / dilate filter and resolution of best surface computation. An odd number is recommended");
    /** The first resolution of the best surface computation (school morphology): the erode / dilate filter width. */
    public final SurfaceResolution surfaceResolution = new SurfaceResolution();
    /** The school grid cache keeps project-relative grids apart ("p-" files); nothing turns it on here. */
    public final AtomicBoolean projectRelative = new AtomicBoolean(false);
    /**
     * The validator keeps the cell size at zero or above.
     */
    public final FloatParameter gridCellSize = new FloatParameter(
            new ParameterName("GridCellSize", "Size of the grid cells of the gridded school"),
            2.5f,
            Unit.METRES,
            Validators.atLeast(0F),
            "Size of the grid cells of the gridded school");
    public final BooleanParameter extendedParameterSet = new BooleanParameter(
            new ParameterName("ExtendedParameterSet", "Extended parameter set"),
            true,
            "Compute an extended set of parameters (takes more time)");
    private final LabelParameter acceptanceHeader = new LabelParameter(new ParameterName("Acceptance criteria for grown school"));
    /**
     * An infinite bound leaves that side open. The volume has no maximum by default, and the
     * aspect ratio has no minimum.
     */
    public final RangeParameter volume = new RangeParameter(new ParameterName("Volume", "Min/max (uncorrected) volume"), 250, Float.POSITIVE_INFINITY, Unit.CUBIC_METRES, "Min/max (uncorrected) volume of school");
    public final RangeParameter height = new RangeParameter(new ParameterName("Height", "Min/max (uncorrected) height"), 3, 150, Unit.METRES, "Min/max (uncorrected) height of school");
    public final RangeParameter aspectRatio = new RangeParameter(new ParameterName("AspectRatio", "Min/max (uncorrected) aspect ratio"), Float.NEGATIVE_INFINITY, 10, Unit.RATIO, "Min/max uncorrected) aspect ratio of school");
    /**
     * The validator keeps the range at one ping or more, and the default minimum is 7.
     */
    public final RangeParameter numPings = new RangeParameter(new ParameterName("NumPings", "Min/max number of pings in school"), 7, Float.POSITIVE_INFINITY, Unit.COUNT, "Min/max number of pings in school", Validators.atLeast(1F));
    public final RangeParameter svXVolume = new RangeParameter(new ParameterName("SvXVolume", "Min/max sv times volume"), 25000, 10000000000F, new Unit("4π 1852² m²"), "Min/max average sv times volume for school", Validators.atLeast(0F));
    public final RangeParameter meanSv = new RangeParameter(new ParameterName("MeanSv", "Min/max average Sv"), -55, -35, Unit.DECIBELS, "Min/max average Sv");

    /**
     * Each of the other constructors calls this one first, so the hidden flags and the svDetails
     * listener are always in place before values are set or read.
     */
    public GrowParameters() {
        super(new ParameterName(GROW_PARAMETERS_TAG));
        this.ntDate.set(Parameter.HIDDEN, true);
        this.channelNo.set(Parameter.HIDDEN, true);
        this.sampleIndex.set(Parameter.HIDDEN, true);
        growOnProcessedFiles.set(Parameter.HIDDEN, true);
        // The corrections are hidden whenever svDetails is false and shown when it is true.
        svDetails.addListener(b -> {
            fan1Correction.set(Parameter.HIDDEN, !b);
            fan2Correction.set(Parameter.HIDDEN, !b);
            fan3Correction.set(Parameter.HIDDEN, !b);
        });
    }

    /**
     * Starts from defaults and sets only the three hidden bookkeeping values.
     */
    public GrowParameters(long ntDate, int channel, int sampleIndex) {
        this();
        this.ntDate.setValue(ntDate);
        this.channelNo.setInt(channel);
        this.sampleIndex.setInt(sampleIndex);
    }

    /**
     * A null element leaves every parameter at its default.
     */
    public GrowParameters(@Nullable Element parametersElement) {
        this();
        if (parametersElement != null) {
            read(parametersElement);
        }
    }

    /** Reads the values of the parameters named in the element's children. */
    private void read(Element parametersElement) {
        // Fills this group's parameters from the element through a ParameterSet built on this
        // source.
        new ParameterSet((ParameterSource) this).fromElement(parametersElement);
    }

    /** The parameters' values in a {@link #GROW_PARAMETERS_TAG} element, which the element constructor reads. */
    public Element toXml() {
        Element element = new ParameterSet((ParameterSource) this).toElement();
        // The rename gives the element the tag name that the element constructor is given back.
        element.setName(GROW_PARAMETERS_TAG);
        return element;
    }

    /**
     * Builds defaults and the listener first, then overwrites every value from the other instance.
     */
    public GrowParameters(GrowParameters growParameters) {
        this();
        copyFrom(growParameters);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // The bracketed numbers mark list positions. Anything walking this list sees exactly this
        // order, labels included.
        return List.<Parameter<?>>of(
                // 0
                ntDate,
                channelNo,
                sampleIndex,
                criteriaHeader,
                maxPingsFromSeed,
                maxMissingPings,
                sv,    // [6]
                svDetails,
                fan1Correction,    // [8]
                fan2Correction,
                fan3Correction,    // [10]
                range,
                useMinDepthLimit,
                useMaxDepthLimits,
                depth,
                growAboveDetectedDepth, // [15]
                horizontalFan,
                verticalFan,
                growOnProcessedFiles,
                doSmoothing,
                erodeDilateFilterWidth, // [20]
                gridCellSize,
                extendedParameterSet,
                acceptanceHeader,
                volume,
                height, // [25]
                aspectRatio,
                numPings,
                svXVolume,
                meanSv    // [29]
        );
    }

    /**
     * Creates a component for editing these parameters.
     *
     * @param isActive Value given to the builder's condition
     * @return The JComponent to be inserted into the frame.
     */
    public JComponent createComponent(boolean isActive) {
        // A range's minimum and maximum are edited as two rows.
        List<ValueParameter<?>> values = new ArrayList<>();
        // Value parameters are added as they are, and a nested group contributes its own
        // parameters in its place.
        for (Parameter<?> parameter : getParameters()) {
            if (parameter instanceof ValueParameter<?> value) {
                values.add(value);
            } else if (parameter instanceof ParameterGroup<?> group) {
                values.addAll(group.getParameters());
            }
        }
        JComponent component = new ParameterEditor(values).getEditorComponent();
        // The flag only enables or disables the returned component. The same rows are built in
        // both cases.
        component.setEnabled(isActive);
        return component;
    }

    public JComponent createComponent() {
        return (createComponent(true));
    }

    /**
     * @return The subgroups of this group.
     */
    public Collection<? extends ParameterGroup> getSubGroups() {
        // The only subgroup reported is this group itself.
        return List.of(this);
    }

    /**
     * Checks whether supplied sv is in range.
     *
     * @param sv     sv value to test
     * @param fanNo  fan number that selects the Sv correction
     * @return true if criteria met
     */
    public boolean isInFanRange(float sv, int fanNo) {
        final float correction;
        // Only fans 1 to 3 carry a correction. Any other fan number uses 0, so its Sv is tested
        // unchanged.
        correction = switch (fanNo) {
            case 1 -> fan1Correction.getFloat();
            case 2 -> fan2Correction.getFloat();
            case 3 -> fan3Correction.getFloat();
            default -> 0.0f;
        };
        sv -= correction;
        // Both bounds are exclusive here, unlike the closed tests in isInDepthRange and the fan
        // methods.
        return this.sv.toRange().lo < sv && this.sv.toRange().hi > sv;
    }

    public boolean isInDepthRange(float depth, PingIndex sample, DepthLimits depthLimits) {
        // The per-ping limits come from DepthLimits at this ping. Each bound is then replaced
        // independently by the fixed depth bound when its flag is set.
        FloatInterval depthRange = depthLimits.rangeAt(sample);
        depthRange = FloatInterval.of(
                useMinDepthLimit.isTrue() ? this.depth.toRange().lo : depthRange.lo,
                useMaxDepthLimits.isTrue() ? this.depth.toRange().hi : depthRange.hi
        );
        // For example, with depth 0–200, only the min flag on and per-ping limits 5–150, the
        // window is 0–150, and both ends count as inside.
        return depthRange.containsClosed(depth);
    }

    public boolean isAboveThreshold(Dep0Datagram cell, float threshold) {
        // A strict comparison, so a cell exactly at the threshold is not above it.
        return (cell.getDepth() > threshold);
    }

    public boolean inHorizontalFan(final int fanNum) {
        // The +1 shifts the fan number to match this range's numbering, which starts at 1 by
        // default.
        return horizontalFan.toRange().containsClosed(fanNum + 1);
    }

    public boolean inVerticalFan(final int fanNum) {
        return verticalFan.toRange().containsClosed(fanNum);
    }

    public boolean inRange(final float range) {
        // Open bounds, as in isInFanRange.
        return this.range.toRange().lo < range && this.range.toRange().hi > range;
    }

    public int getMaxPingsFromSeed() {
        return maxPingsFromSeed.getInt();
    }

    public int getMaxMissingPings() {
        return maxMissingPings.getInt();
    }

    /** The pings a school may be missing on past its ends: {@link #getMaxMissingPings()}. */
    public int getPingMargin() {
        return getMaxMissingPings();
    }

    public void copyFrom(GrowParameters other) {
        // Copies every value, including the hidden bookkeeping ones, through the two lists
        // returned by getParameters.
        ParameterUtils.copyValues(this.getParameters(), other.getParameters());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof GrowParameters other)) {
            return false;
        }
        // Every value parameter is compared. Floats are compared by bit pattern, so NaN equals NaN
        // while 0.0 and −0.0 differ. The two labels are not compared.
        return this.ntDate.getLong() == other.ntDate.getLong() &&
                this.channelNo.getInt() == other.channelNo.getInt() &&
                this.sampleIndex.getInt() == other.sampleIndex.getInt() &&
                this.maxPingsFromSeed.getInt() == other.maxPingsFromSeed.getInt() &&
                this.maxMissingPings.getInt() == other.maxMissingPings.getInt() &&
                this.sv.toRange().equals(other.sv.toRange()) &&
                this.svDetails.isTrue() == other.svDetails.isTrue() &&
                Float.floatToIntBits(this.fan1Correction.getFloat()) == Float.floatToIntBits(other.fan1Correction.getFloat()) &&
                Float.floatToIntBits(this.fan2Correction.getFloat()) == Float.floatToIntBits(other.fan2Correction.getFloat()) &&
                Float.floatToIntBits(this.fan3Correction.getFloat()) == Float.floatToIntBits(other.fan3Correction.getFloat()) &&
                this.range.toRange().equals(other.range.toRange()) &&
                this.useMinDepthLimit.isTrue() == other.useMinDepthLimit.isTrue() &&
                this.useMaxDepthLimits.isTrue() == other.useMaxDepthLimits.isTrue() &&
                this.depth.toRange().equals(other.depth.toRange()) &&
                this.growAboveDetectedDepth.isTrue() == other.growAboveDetectedDepth.isTrue() &&
                this.horizontalFan.toRange().equals(other.horizontalFan.toRange()) &&
                this.verticalFan.toRange().equals(other.verticalFan.toRange()) &&
                this.growOnProcessedFiles.isTrue() == other.growOnProcessedFiles.isTrue() &&
                this.doSmoothing.isTrue() == other.doSmoothing.isTrue() &&
                this.erodeDilateFilterWidth.getInt() == other.erodeDilateFilterWidth.getInt() &&
                Float.floatToIntBits(this.gridCellSize.getFloat()) == Float.floatToIntBits(other.gridCellSize.getFloat()) &&
                this.extendedParameterSet.isTrue() == other.extendedParameterSet.isTrue() &&
                this.volume.toRange().equals(other.volume.toRange()) &&
                this.height.toRange().equals(other.height.toRange()) &&
                this.aspectRatio.toRange().equals(other.aspectRatio.toRange()) &&
                this.numPings.toRange().equals(other.numPings.toRange()) &&
                this.svXVolume.toRange().equals(other.svXVolume.toRange()) &&
                this.meanSv.toRange().equals(other.meanSv.toRange());
    }

    @Override
    public int hashCode() {
        // The hash is built over the same parameter list that getParameters returns.
        return ParameterUtils.hashValues(this.getParameters());
    }

    public List<Criterion> getCriteria() {
        // Each criterion pairs an acceptance range with a value read from the School. The volume
        // comes from the SchoolGridCache obtained from the school's data source, not from the
        // school itself.
        return List.of(
                new Criterion(volume, school -> {
                    SchoolGridCache schoolGrid = school.
                            getDataSource().
                            requireOfType(SchoolGridCache.class);
                    return schoolGrid.getGridVolume();
                }),
                new Criterion(height, school -> (float) school.getLowerExtent()),
                new Criterion(aspectRatio, school -> (float) school.getSpreadRatio()),
                new Criterion(numPings, school -> school.getSourceData().getPingCount()),
                new Criterion(svXVolume, school -> (float) school.getWeightedIntensity()),
                new Criterion(meanSv, school -> (float) school.getIntensity())
        );
    }

    /**
     * Lists the keys and values of the value parameters.
     *
     * @return The key=value pairs, separated by commas.
     */
    @Override
    public String toString() {
        // Only value parameters are listed, so the labels are left out. Each entry is written as
        // name=formatted value, and entries are joined with ", ".
        return MathUtils.ofType(getParameters(), ValueParameter.class)
                .map(p -> ((ValueParameter<?>) p).getName() + "=" + ((ValueParameter<?>) p).formatValue())
                .collect(Collectors.joining(", "));
    }

    /** Reads {@link #erodeDilateFilterWidth} as the surface resolution. */
    public final class SurfaceResolution {
        /**
         * Reads the filter width on every call, so a later change to that parameter is seen at
         * once.
         */
        public int getValue() {
            return erodeDilateFilterWidth.getInt();
        }
    }
}
