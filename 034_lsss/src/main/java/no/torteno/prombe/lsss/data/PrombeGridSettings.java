/*
 * Settings for the grid used when data are stored to the database: an averaging interval, range
 * and horizontal-angle resolution, and optional limits on range, depth and beam number. Each
 * resolution sits in a group with a native-resolution toggle that disables the manual value while
 * the toggle is set. Changes to either group or to any limit fire one shared ChangeSignal, which
 * getChangeListener exposes; averagingInterval is not wired to it.
 */
package no.torteno.prombe.lsss.data;

import java.util.List;
import java.util.Optional;

import no.torteno.lsss.core.config.PluginConfiguration;
import no.torteno.lsss.core.config.ValidationMode;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.Validators;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.FloatParameter;
import no.torteno.tools.param.FloatValueParameter;
import no.torteno.tools.param.LabelParameter;
import no.torteno.tools.param.IntParameter;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterGroup;
import no.torteno.tools.param.Unit;
import no.torteno.tools.param.ValueParameter;

/**
 * PROMBE grid configuration.
 */
public final class PrombeGridSettings extends PluginConfiguration {

    /**
     * Default 1.0, in units of the horizontal grid size; the validator rejects negative values.
     */
    public final FloatValueParameter averagingInterval = new FloatValueParameter(
            new ParameterName("SurveyAveragingInterval", "Interval for averaging values"),
            1.0f,
            Unit.NONE, "[In units of horizontal grid size]", Validators.atLeast(0f));
    /**
     * Label-only entry that heads the resolution groups in getParameters; dataLimits heads the
     * limits in the same way.
     */
    private final LabelParameter gridResolution = new LabelParameter(new ParameterName("Grid resolution"));
    
    private final ParameterGroup<ValueParameter<?>> deltaRangeGroup;
    public final BooleanParameter useNativeRange;
    public final FloatValueParameter deltaRange;
    private final ParameterGroup<ValueParameter<?>> deltaThetaGroup;
    public final BooleanParameter useNativeTheta;
    public final FloatValueParameter deltaTheta;

    private final LabelParameter dataLimits;
    public final FloatParameter minRange;
    public final FloatParameter maxRange;
    public final FloatParameter minDepth;
    public final FloatParameter maxDepth;
    public final IntParameter minBeam;
    public final IntParameter maxBeam;
    
    private final ChangeSignal changeListener = new ChangeSignal();

    @SuppressWarnings({"LeakingThisInConstructor", "CallToThreadDumpStack"})
    public PrombeGridSettings(no.torteno.lsss.plugins.Plugin feature) {
        super(feature, new ParameterName(
                "PrombeGridConf",
                "PROMBE grid configuration"),
                "The grid used when storing PROMBE data to the database");
        

        // Resolution
        deltaRangeGroup = new ParameterGroup<ValueParameter<?>>(
            new ParameterName("DeltaRange", "Delta range"), "");
        // Default false, so the manual deltaRange is in use; the listener below disables
        // deltaRange when this toggle is set.
        useNativeRange = new BooleanParameter(new ParameterName("useNative", "Use native resolution"), false, "Use native resolution");
        // Default 10 m; zero is accepted by the validator.
        deltaRange = new FloatValueParameter(new ParameterName("DeltaRange", ""), 10f, Unit.METRES, "", Validators.atLeast(0f));
        deltaRangeGroup.addParameter(useNativeRange);
        deltaRangeGroup.addParameter(deltaRange);
        
        deltaThetaGroup = new ParameterGroup<ValueParameter<?>>(
            new ParameterName("DeltaTheta", "Delta horizontal angle"), "");
        useNativeTheta = new BooleanParameter(new ParameterName("useNative", "Use native resolution"), false, "Use native resolution");
        // Default 20 degrees, limited to the range 0 to 360.
        deltaTheta = new FloatValueParameter(new ParameterName("DeltaTheta", ""), 20f, Unit.DEGREES, "", Validators.between(0f, 360f));
        deltaThetaGroup.addParameter(useNativeTheta);
        deltaThetaGroup.addParameter(deltaTheta);

        
        // Limits
        dataLimits = new LabelParameter(new ParameterName("Data limits"));
        // All six limits start empty, so no value is set. Range limits and maximum depth must be
        // at least 0, minimum depth may go down to -20 m, and beam limits must be at least 1.
        minRange = new FloatParameter(new ParameterName("MinRange", "Minimum range from transducer"),
                Optional.empty(), Unit.METRES, "", Validators.atLeast(0f));
        maxRange = new FloatParameter(new ParameterName("MaxRange", "Maximum range from transducer"),
                Optional.empty(),Unit.METRES, "", Validators.atLeast(0f));
        minDepth = new FloatParameter(new ParameterName("MinDepth", "Minimum depth"),
                Optional.empty(), Unit.METRES, "", Validators.atLeast(-20f));
        maxDepth = new FloatParameter(new ParameterName("MaxDepth", "Maximum depth"),
                Optional.empty(), Unit.METRES, "", Validators.atLeast(0f));
        minBeam = new IntParameter(new ParameterName("MinBeam", "Minimum beam number"),
                Optional.empty(), Unit.NONE, "", Validators.atLeast(1));
        maxBeam = new IntParameter(new ParameterName("MaxBeam", "Maximum beam number"),
                Optional.empty(), Unit.NONE, "", Validators.atLeast(1));
        
        // Listeners
        useNativeRange.getListeners().add((value) -> {
            // A value of true disables the manual value and false enables it again; deltaTheta is
            // handled the same way below.
            deltaRange.setEnabled(!value);
        });
        
        useNativeTheta.getListeners().add((value) -> {
            deltaTheta.setEnabled(!value);
        });
        
        // Only the two groups are wired here, not their members, so toggle and value changes reach
        // the signal through the group listeners. Each limit is wired on its own.
        deltaRangeGroup.getListeners().addListener(changeListener::fire);
        deltaThetaGroup.getListeners().addListener(changeListener::fire);
        minRange.getListeners().addListener(changeListener::fire);
        maxRange.getListeners().addListener(changeListener::fire);
        minDepth.getListeners().addListener(changeListener::fire);
        maxDepth.getListeners().addListener(changeListener::fire);
        minBeam.getListeners().addListener(changeListener::fire);
        maxBeam.getListeners().addListener(changeListener::fire);
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        // This is the display order: averagingInterval first, then each label before the items it
        // heads. List.of makes the result unmodifiable.
        return List.<Parameter<?>>of(
                averagingInterval,
                gridResolution,
                deltaRangeGroup, deltaThetaGroup,
                dataLimits,
                minRange, maxRange, minDepth, maxDepth, minBeam, maxBeam
        );
    }
    
    public ChangeSignal getChangeListener() {
        return changeListener;
    }

    @Override
    protected ValidationMode resolveValidation(
            Parameter<?> child) {
        // Every child is validated in the default mode; no parameter gets a special rule.
        return ValidationMode.DEFAULT;
    }
}
