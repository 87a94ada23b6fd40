/*
 * Holds the grid settings used when storing data to the database: an averaging interval, three
 * grid resolutions each with a native-resolution switch, and range, depth and fan limits. Turning
 * a switch on disables its delta field. Any change to the resolution groups or the limits is
 * forwarded to one notifier that other code can subscribe to, and every parameter uses the refresh
 * policy.
 */
package no.torteno.promus.lsss.config;

import java.util.List;

import no.torteno.lsss.core.config.Configuration;
import no.torteno.lsss.core.config.RefreshPolicy;
import no.torteno.lsss.plugins.Feature;
import no.torteno.tools.events.ChangeListener;
import no.torteno.tools.events.Notifier;
import no.torteno.tools.parameters.BooleanParameter;
import no.torteno.tools.parameters.Constraints;
import no.torteno.tools.parameters.DoubleParameter;
import no.torteno.tools.parameters.EditableParameter;
import no.torteno.tools.parameters.FloatParameter;
import no.torteno.tools.parameters.FloatRangeParameter;
import no.torteno.tools.parameters.Heading;
import no.torteno.tools.parameters.Label;
import no.torteno.tools.parameters.Parameter;
import no.torteno.tools.parameters.ParameterGroup;
import no.torteno.tools.parameters.Unit;

public final class PromusGridConfiguration extends Configuration {

    /**
     * Given in multiples of the horizontal grid size and kept at 0 or above. It is not among the
     * sources wired to changeNotifier, so editing it does not fire that notifier.
     */
    public final DoubleParameter surveyAveragingInterval = new DoubleParameter( new Label("SurveyAveragingInterval", "Interval for averaging values"),
            1.0,
            Unit.NONE,
            Constraints.doubleAtLeast(0.0),
            "[In units of horizontal grid size]"
    );

    /**
     * Heading entries appear in getParameters only to structure the displayed list.
     */
    private final Heading gridResolution = new Heading("Grid resolution");

    /**
     * Each group pairs a native-resolution switch with its delta, so a change to either one
     * reaches changeNotifier through the group.
     */
    private final ParameterGroup<EditableParameter<?>> deltaRangeParams = new ParameterGroup<>( new Label("DeltaRange", "Delta range") );
    public final BooleanParameter useNativeRange = deltaRangeParams.add( new BooleanParameter(new Label("useNative", "Use native resolution"), false, "Use native resolution") );
    public final FloatParameter deltaRange = deltaRangeParams.add(
            new FloatParameter(new Label("DeltaRange", ""), 10f, Unit.METERS, Constraints.atLeast(0f))
    );

    private final ParameterGroup<EditableParameter<?>> deltaThetaParams = new ParameterGroup<>( new Label("DeltaTheta", "Delta horizontal angle") );
    public final BooleanParameter useNativeTheta = deltaThetaParams.add( new BooleanParameter(new Label("useNative", "Use native resolution"), false, "Use native resolution") );
    /**
     * Default 20 degrees, constrained to 0 through 360.
     */
    public final FloatParameter deltaTheta = deltaThetaParams.add(
            new FloatParameter(new Label("DeltaTheta", ""), 20f, Unit.DEGREES, Constraints.between(0f, 360f))
    );

    private final ParameterGroup<EditableParameter<?>> deltaPhiParams = new ParameterGroup<>( new Label("DeltaPhi", "Delta vertical angle") );
    public final BooleanParameter useNativePhi = deltaPhiParams.add( new BooleanParameter(new Label("useNative", "Use native resolution"), false, "Use native resolution") );
    /**
     * Default 15 degrees, constrained to 0 through 90.
     */
    public final FloatParameter deltaPhi = deltaPhiParams.add(
            new FloatParameter(new Label("DeltaPhi", ""), 15f, Unit.DEGREES, Constraints.between(0f, 90f))
    );

    private final Heading dataLimits = new Heading("Data limits");

    /**
     * Defaults to 0 through 1000 metres, with neither end allowed below 0.
     */
    public final FloatRangeParameter rangeLimit = new FloatRangeParameter(
            new Label("Range"), 0f, 1000f,Unit.METERS, Constraints.atLeast(0f)
    );

    /**
     * Starts at -20, so the default band extends above zero depth; this parameter has no
     * constraint.
     */
    public final FloatRangeParameter depthLimit = new FloatRangeParameter(
            new Label("Depth"), -20f, 1000f, Unit.METERS
    );

    /**
     * Defaults to 0 through 20 with no unit and no constraint.
     */
    public final FloatRangeParameter fanLimit = new FloatRangeParameter(
            new Label("Fan"), 0f, 20f, Unit.NONE
    );

    private final Notifier changeNotifier = new Notifier();

    public PromusGridConfiguration( Feature plugin) {
        super( plugin, new Label("GridConfPromus", "PROMUS grid configuration"),
                "The grid used when storing PROMUS data to the database" );
        // While a switch is true, the matching delta field is disabled: for example, setting
        // useNativeTheta disables deltaTheta.
        useNativeRange.subscribe( v -> deltaRange.setEnabled( !v ) );
        useNativeTheta.subscribe( v -> deltaTheta.setEnabled( !v ) );
        useNativePhi.subscribe( v -> deltaPhi.setEnabled( !v ) );
        // One listener forwards changes from the three groups and the three limits to the shared
        // notifier.
        ChangeListener.of( changeNotifier )
                .listenTo( deltaRangeParams,
                        deltaThetaParams,
                        deltaPhiParams,
                        rangeLimit, depthLimit,
                        fanLimit );
    }

    @Override
    public List<? extends Parameter<?>> getParameters() {
        return List.of( surveyAveragingInterval,
                gridResolution,
                deltaRangeParams,
                deltaThetaParams, deltaPhiParams, dataLimits,
                rangeLimit, depthLimit, fanLimit );
    }

    @Override
    protected RefreshPolicy getRefreshPolicy( Parameter<?> param ) {
        // Returns REFRESH for every parameter, whichever one changed.
        return RefreshPolicy.REFRESH;
    }

    public Notifier getChangeNotifier() { return changeNotifier; }

}
