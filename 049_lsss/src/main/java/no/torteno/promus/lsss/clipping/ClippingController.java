package no.torteno.promus.lsss.clipping;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.depthrange.SurfaceView;
import no.torteno.promus.echo.EchoConfiguration;
import no.torteno.promus.graphics.scene.PointSelector;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.param.BooleanParameter;
import no.torteno.tools.param.ParameterName;

import org.jetbrains.annotations.Nullable;

/**
 * The PROMUS ping view's controller. A point picked in the 3D view becomes the grow point: the
 * beam of the selected ping nearest to it is set as the engine's fan pair, which the grow tool
 * grows from. It also holds the view's key toggles (S: use the school mask, D: detected bottom as
 * a surface) and whether the view is active (highlighting stored data while the pointer is on the
 * interpretation pane's Store button).
 */
public final class ClippingController implements PointSelector {

    final BooleanParameter shortcutSToggle = new BooleanParameter(new ParameterName("UseSchoolMask", "Use school mask"), false);
    final BooleanParameter shortcutDToggle = new BooleanParameter(new ParameterName("ShowBottomAsSurface"), true, "Show detected bottom as surface");

    private final PromusEngine engine;
    private final ChangeSignal changed = new ChangeSignal();
    @Nullable
    private Vector3 point;
    private boolean active;

    public ClippingController(PromusEngine engine) {
        this.engine = engine;
    }

    /**
     * The display the view shows the selected ping in: the D key's flag then sets whether it draws
     * the detected bottom as a surface.
     */
    public void attach(SurfaceView display) {
        display.showBottomAsSurface.setFlag(shortcutDToggle.isTrue());
        shortcutDToggle.changes().addListener(() -> display.showBottomAsSurface.setFlag(shortcutDToggle.isTrue()));
    }

    /**
     * The S key's flag: whether growing uses the school mask.
     */
    public BooleanParameter getSchoolMaskToggle() {
        return shortcutSToggle;
    }

    @Override
    public void setPoint(Vector3 point) {
        this.point = point;
    }

    /**
     * The picked point, in the selected ping's coordinates; null until one is picked.
     */
    @Nullable
    public Vector3 getPoint() {
        return point;
    }

    /**
     * Hands the picked point on as the fan pair of the selected ping's beam nearest to it (at the
     * point's range); nothing without a point, a selected ping or its sonar configuration.
     */
    @Override
    public void update() {
        PingIndex index = engine.getIdGenerator().getCurrentValue();
        Ping ping = index == null ? null : engine.getSchoolRegistry().getCalendar().getPing(index);
        EchoConfiguration echo = ping == null || ping.getSetup() == null ? null : ping.getSetup().getComponent(EchoConfiguration.class);
        if (point == null || echo == null) {
            return;
        }
        float range = point.length();
        int nearest = 1;
        float nearestDistance = Float.POSITIVE_INFINITY;
        for (int beam = 1; beam <= echo.getBeamCount(); beam++) {
            float distance = echo.getPosition(range, beam).subtract(point).length();
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = beam;
            }
        }
        engine.getFanSelection().setHorizontalFan(echo.columnOf(nearest));
        engine.getFanSelection().setVerticalFan(echo.rowOf(nearest));
        changed.fire();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            changed.fire();
        }
    }

    /**
     * Fires when a grow point is handed on or the view turns active or inactive.
     */
    public ChangeSignal getChanged() {
        return changed;
    }
}
