/*
 * Holds the Promus grid settings: an averaging interval, cell sizes in range, horizontal angle and
 * vertical angle, and grid limits for range, depth and fan number. Each cell size is a group of a
 * use-native switch and a value, also kept in a map behind the three pair getters. Changes to the
 * six limit parameters are gathered into one EventRelay that listeners can subscribe to; the
 * averaging interval and cell sizes are not tied to it.
 */
package no.torteno.promus.lsss.config;

import java.util.HashMap;
import java.util.Map;

import no.torteno.lsss.core.config.FeatureConfiguration;
import no.torteno.lsss.core.config.ValueFormat;
import no.torteno.lsss.plugins.FeatureModule;
import no.torteno.tools.Pair;
import no.torteno.tools.event.EventRelay;
import no.torteno.tools.params.BooleanParameter;
import no.torteno.tools.params.Caption;
import no.torteno.tools.params.Constraint;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.IntParameter;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.ParameterGroup;
import no.torteno.tools.params.ParameterItem;
import no.torteno.tools.params.Unit;
import no.torteno.tools.params.UnitSet;

public class PromusGridConfig extends FeatureConfiguration {

    /**
     * Must be greater than 0 and defaults to 1, which per its description means one horizontal
     * grid cell.
     */
    public final FloatParameter surveyAveragingInterval =
            new FloatParameter(new Caption("SurveyAveragingInterval", "Interval for averaging values"), 1f,
            Unit.NONE, "[In units of horizontal grid size]", Constraint.greaterThan(0f));
    /**
     * Keyed by Range, Theta and Phi; each pair holds the value first and its use-native switch
     * second.
     */
    private final Map<String, Pair<FloatParameter, BooleanParameter>> deltaSettings = new HashMap<>(3);

    // Cell delta settings
    public final ParameterGroup<ParameterItem<?>> deltaRange =
            new ParameterGroup(new Caption("DeltaRange", "Delta range"), "");
    public final ParameterGroup<ParameterItem<?>> deltaTheta =
            new ParameterGroup(new Caption("DeltaTheta", "Delta horizontal angle"), "");
    public final ParameterGroup<ParameterItem<?>> deltaPhi =
            new ParameterGroup(new Caption("DeltaPhi", "Delta vertical angle"), "");
    public final UnitSet unitSet = UnitSet.create();

    // Grid settings
    public final FloatParameter minRange = new FloatParameter(new Caption("MinRange",
            "Minimum range from transducer"), 0f, Unit.LENGTH, "", Constraint.atLeast(0f));
    public final FloatParameter maxRange = new FloatParameter(new Caption("MaxRange",
            "Maximum range from transducer"), 1000f, Unit.LENGTH, "", Constraint.atLeast(0f));
    /**
     * Depth limits carry no constraint, so negative values such as the default −20 are accepted.
     */
    public final FloatParameter minDepth = new FloatParameter(new Caption("MinDepth", "Minimum depth"),
            -20f, Unit.LENGTH, "");
    public final FloatParameter maxDepth = new FloatParameter(new Caption("MaxDepth", "Maximum depth"),
            1000f, Unit.LENGTH, "");
    /**
     * Both fan limits are constrained with between(0, 20), and the defaults span that whole range.
     */
    public final IntParameter minFan = new IntParameter(new Caption("MinFan", "Minimum fan number"),
            0, Unit.NONE, "", Constraint.between(0, 20));
    public final IntParameter maxFan = new IntParameter(new Caption("MaxFan", "Maximum fan number"),
            20, Unit.NONE, "", Constraint.between(0, 20));

    private final EventRelay changeEvents = new EventRelay();

    public PromusGridConfig(FeatureModule plugin) {
        super(plugin, new Caption("GridConfPromus", "Promus grid configuration"));
        // Delta settings are built first; the six limit listeners then all forward to
        // changeEvents.
        createDeltaSettings();

        minRange.changed().add(changeEvents);
        maxRange.changed().add(changeEvents);
        minDepth.changed().add(changeEvents);
        maxDepth.changed().add(changeEvents);
        minFan.changed().add(changeEvents);
        maxFan.changed().add(changeEvents);
    }

    private void createDeltaSettings() {
        // Range
        BooleanParameter useNativeRange = new BooleanParameter(new Caption("useNative",
                "Use native resolution"), false,
                "Use native resolution");
        FloatParameter rangeValue = new FloatParameter(new Caption("DeltaRange",
                ""), 10f, Unit.LENGTH, "", Constraint.atLeast(0f));
        useNativeRange.changed().add(() ->
                rangeValue.setEnabled(!useNativeRange.get()));
        deltaRange.add(useNativeRange);
        deltaRange.add(rangeValue);
        deltaSettings.put("Range", Pair.of(rangeValue, useNativeRange));

        // Theta
        BooleanParameter useNativeTheta = new BooleanParameter(new Caption("useNative",
                "Use native resolution"), false,
                "Use native resolution");
        // Theta is limited to 0–360 with default 20 and phi to 0–90 with default 15, while range
        // only needs to be at least 0 and defaults to 10.
        FloatParameter thetaValue = new FloatParameter(new Caption("DeltaTheta",
                ""), 20f, Unit.ANGLE, "", Constraint.between(0f, 360f));
        useNativeTheta.changed().add(() ->
                thetaValue.setEnabled(!useNativeTheta.get()));
        deltaTheta.add(useNativeTheta);
        deltaTheta.add(thetaValue);
        deltaSettings.put("Theta", Pair.of(thetaValue, useNativeTheta));

        // Phi
        BooleanParameter useNativePhi = new BooleanParameter(new Caption("useNative",
                "Use native resolution"), false,
                "Use native resolution");
        FloatParameter phiValue = new FloatParameter(new Caption("DeltaPhi",
                ""), 15f, Unit.ANGLE, "", Constraint.between(0f, 90f));
        useNativePhi.changed().add(() ->
                phiValue.setEnabled(!useNativePhi.get()));
        deltaPhi.add(useNativePhi);
        deltaPhi.add(phiValue);
        deltaSettings.put("Phi", Pair.of(phiValue, useNativePhi));
    }

    /**
     * These keys must match the strings used in createDeltaSettings, or HashMap.get returns null.
     */
    public Pair<FloatParameter, BooleanParameter> getRangeDelta() {
        return deltaSettings.get("Range");
    }

    public Pair<FloatParameter, BooleanParameter> getThetaDelta() {
        return deltaSettings.get("Theta");
    }

    public Pair<FloatParameter, BooleanParameter> getPhiDelta() {
        return deltaSettings.get("Phi");
    }

    public EventRelay getChangeEvents() {
        return changeEvents;
    }

    @Override
    protected ValueFormat getFormat(Parameter<?> p) {
        // Every parameter gets the compact format, whatever p is.
        return ValueFormat.COMPACT;
    }

}
