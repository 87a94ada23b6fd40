/*
 * Groups the Prombe grid parameters: averaging interval, range and angle steps, grid bounds, and
 * optional range, depth and beam limits. initialize connects eight of these parameters to one
 * ChangeBroadcaster, so a listener on getChangeListener hears a change to any of them;
 * averagingInterval and gridBounds are not connected. getCheckMode returns CheckMode.NONE for
 * every parameter.
 */
package no.torteno.prombe.lsss.config;

import java.util.Optional;

import no.torteno.lsss.core.config.CheckMode;
import no.torteno.lsss.core.config.ConfigModule;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.events.ChangeBroadcaster;
import no.torteno.tools.params.BoundsParameter;
import no.torteno.tools.params.Constraints;
import no.torteno.tools.params.FloatParameter;
import no.torteno.tools.params.OptionalFloatParameter;
import no.torteno.tools.params.OptionalIntParameter;
import no.torteno.tools.params.Parameter;
import no.torteno.tools.params.TextKey;
import no.torteno.tools.params.Unit;

public class PrombeGridConfig extends ConfigModule {

    /**
     * Defaults to 1 and must be greater than 0. Its description gives the unit as multiples of the
     * horizontal grid size.
     */
    public final FloatParameter averagingInterval = new FloatParameter(new TextKey("SurveyAveragingInterval", "Interval for averaging values"), 1f, Unit.NONE, "[In units of horizontal grid size]",
            Constraints.greaterThan(0f));
    /**
     * Defaults to 10 metres and must be at least 0.
     */
    public final FloatParameter deltaRange = new FloatParameter(new TextKey("DeltaRange", "Delta range"), 10f, Unit.METERS, "",
            Constraints.atLeast(0f));
    /**
     * Defaults to 20 degrees and is constrained to between 0 and 360.
     */
    public final FloatParameter deltaTheta = new FloatParameter(new TextKey("DeltaTheta", "Delta theta"), 20f, Unit.DEGREES, "",
            Constraints.between(0f, 360f));
    public final BoundsParameter gridBounds = BoundsParameter.create();
    /**
     * The optional limits start empty. Ranges and maximum depth must be at least 0, minimum depth
     * at least -20 metres, and beam numbers at least 1.
     */
    public final OptionalFloatParameter minRange = new OptionalFloatParameter(new TextKey("MinRange", "Minimum range from transducer"), Optional.empty(), Unit.METERS, "",
            Constraints.atLeast(0f));
    public final OptionalFloatParameter maxRange = new OptionalFloatParameter(new TextKey("MaxRange", "Maximum range from transducer"), Optional.empty(), Unit.METERS, "",
            Constraints.atLeast(0f));
    public final OptionalFloatParameter minDepth = new OptionalFloatParameter(new TextKey("MinDepth", "Minimum depth"), Optional.empty(), Unit.METERS, "",
            Constraints.atLeast(-20f));
    public final OptionalFloatParameter maxDepth = new OptionalFloatParameter(new TextKey("MaxDepth", "Maximum depth"), Optional.empty(), Unit.METERS, "",
            Constraints.atLeast(0F));
    public final OptionalIntParameter minBeam = new OptionalIntParameter(new TextKey("MinBeam", "Minimum beam number"), Optional.empty(), Unit.NONE, "",
            Constraints.atLeast(1));
    public final OptionalIntParameter maxBeam = new OptionalIntParameter(new TextKey("MaxBeam", "Maximum beam number"), Optional.empty(), Unit.NONE, "",
            Constraints.atLeast(1));
    /**
     * One broadcaster shared by all connected parameters. It exists from construction, so
     * getChangeListener can be called before initialize, but it relays changes only after
     * initialize.
     */
    private final ChangeBroadcaster changeListener = new ChangeBroadcaster();

    public PrombeGridConfig(Plugin plugin) {
        super(plugin, new TextKey("PrombeGridConf", "Prombe grid configuration"));
    }

    @Override
    public void initialize() {
        // Listeners are added after the base initialization runs.
        super.initialize();
        deltaRange.getChangeEvents().addListener(changeListener);
        deltaTheta.getChangeEvents().addListener(changeListener);
        minRange.getChangeEvents().addListener(changeListener);
        maxRange.getChangeEvents().addListener(changeListener);
        minDepth.getChangeEvents().addListener(changeListener);
        maxDepth.getChangeEvents().addListener(changeListener);
        minBeam.getChangeEvents().addListener(changeListener);
        maxBeam.getChangeEvents().addListener(changeListener);
    }

    public ChangeBroadcaster getChangeListener() {
        return changeListener;
    }

    protected CheckMode getCheckMode(Parameter<?> param) {
        return CheckMode.NONE;
    }

}
