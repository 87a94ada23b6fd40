/*
 * Draws on the map the selected ping's beam profile as a filled fan, placed at the ping's position
 * and turned by the sonar pose. It fetches the full Ping for the cursor's index from the depth
 * engine's calendar. It returns the empty target when the ping, its position or its BeamProfile is
 * missing, or when the position is off screen. A screen transform (move to the projected point,
 * flip 180° about x, scale in pixels per metre) is composed with the ping's pose transform, and
 * each beam point is mapped through the result. Redraws follow view changes, ViewTransform changes
 * and cursor selection.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.util.motion.MotionContext;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.promus.core.detection.model.BeamProfile;
import no.torteno.promus.core.sonar.PoseCalculator;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.PromusEngine;
import no.torteno.promus.lsss.engine.ViewTransform;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

public final class PathLayer extends BaseLayer {

    private final DepthEngine dataMap;
    private final DepthCursor sampler;
    private final ViewTransform transform;

    public PathLayer(final PromusPlugin plugin, final OverlayContext<?> view, final MapModule parent) {
        super(view, parent);

        PromusEngine engine = plugin.getEngine();

        this.transform = engine.getTransform();
        this.dataMap = engine.getDepthEngine();
        this.sampler = engine.getCursor();
    }

    @Override
    protected void describe(final DependencyEmitter registry) {
        registry.register(getInvalidator(), List.of(getView().getViewChanges(), transform.getListeners(), sampler.getSelected()));
    }

    @Override
    protected Painter createTarget() {
        final PingIndex index = sampler.getCurrentValue();
        // A null index skips the lookup, so the calendar is never asked for a null index.
        final Ping current = index == null ? null : dataMap.getCalendar().getPing(index);
        if (current == null) {
            return emptyTarget;
        }

        final GeoPoint coordinate = current.getPosition();
        if (coordinate == null) {
            return emptyTarget;
        }
        if (!getView().getVisibleBounds().contains(coordinate.toPoint2D())) {
            return emptyTarget;
        }

        final BeamProfile profile = current.get(BeamProfile.class);
        if (profile == null) {
            return emptyTarget;
        }

        // Metres a degree at the centre of the view.
        final GeoPoint begin = GeoMath.scaleAt(new GeoPoint(getView().getVisibleBounds().getCenterX(), getView().getVisibleBounds().getCenterY()));

        // construct the path: pixels per metre, the height over the latitudes shown in metres
        final float scale = (float) getView().getScreenBounds().height / (float) (begin.getLatitude() * getView().getVisibleBounds().getHeight());

        // The ping's projected screen point becomes the translation of the screen transform.
        final Point2D screenPoint = getView().getProjection().toScreen(coordinate);

        // This pose transform comes from the ping's motion context and the engine's current
        // ViewTransform, and it is composed with the screen transform below.
        final Transform ruler = new PoseCalculator(new MotionContext(this.dataMap.getCalendar(), current),
                transform.getTransform()).computeTransform(current);

        // A 180° rotation about x maps (x, y, z) to (x, -y, -z), which matches AWT's downward
        // screen y. This local name shadows the field of the same name.
        final Transform transform = new Transform(new Vector3(screenPoint),
                Rotation.fromAxisAngle(180, new Vector3(1, 0, 0)), scale).multiply(ruler);

        // The sonar origin on screen is both the first and the last vertex of the fan.
        final Vector3 start = transform.transformPoint(Vector3.ORIGIN);
        final float angle = current.getSonarSettings().getRange();

        final Path2D.Float path = new Path2D.Float();
        path.moveTo(start.getX(), start.getY());
        // Beams are visited from the last index down to the first. For example, with 4 beams the
        // indices are 3, 2, 1, 0.
        for (int i = 0; i < profile.getBeamCount(); i++) {
            final Vector3 end = transform.transformPoint(profile.getPoint(angle, profile.getLastBeamIndex() - i));
            path.lineTo(end.getX(), end.getY());
        }
        // Returning to the origin closes the polygon into a wedge.
        path.lineTo(start.getX(), start.getY());

        return new PathShape(this, path);
    }
    
}
