package no.torteno.promus.lsss.overlay2;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;

import no.torteno.lsss.LsssContext;
import no.torteno.korona.data.util.transform.PingTransform;
import no.torteno.lsss.interaction.MouseTracker;
import no.torteno.promus.lsss.engine.ViewTransform;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.render.scene.SceneNode;

import org.jetbrains.annotations.Nullable;

/**
 * Draws a point in the current ping at the shared cursor position.
 *
 */
final class PointOverlay extends SceneNode {

    private final LsssContext app;
    private final DepthEngine source;
    private final DepthCursor selection;
    private final ViewTransform viewTransform;
    private final Browser owner;

    /**
     * The PingPoint displayed, or null if not available.
     */
    @Nullable
    private Vector3 point;

    /**
     * Creates a new PointOverlay and registers it for updates of the cursor
     * position and of the ping selection.
     *
     * @param source the data source.
     * @param selection the ping selection model.
     * @param viewTransform the depth view transform.
     * @param owner the browser that owns this overlay.
     */
    PointOverlay(DepthEngine source, DepthCursor selection, ViewTransform viewTransform, Browser owner) {
        this.app = owner.getApplication();
        this.source = source;
        this.selection = selection;
        this.viewTransform = viewTransform;
        this.owner = owner;
        
        // One listener recomputes the point for all three sources: cursor moves, sync toggles and
        // ping selection changes.
        MouseTracker tracker = app.getMouseTracker();
        tracker.geoPositionChanges().addListener(position -> updatePoint());
        tracker.trackingChanges().addListener(tracking -> updatePoint());
        selection.getSelected().addListener(this::updatePoint);
    }
    
    private void updatePoint() {
        
        no.torteno.tools.geo.GeoPoint rect = app.getMouseTracker().getGeoPosition().orElse(null);
        no.torteno.korona.data.ping.PingIndex index = selection.getCurrentValue();
        no.torteno.korona.data.ping.Ping ping = index != null ? source.getCalendar().getPing(index) : null;
        no.torteno.tools.geo.GeoPoint pingRect = ping != null ? ping.getPosition() : null;
        // && binds tighter than ||, so besides any missing input the point is only hidden by the
        // cursor lock while sync is off.
        if (ping == null || pingRect == null || rect == null || owner.getCursorLock() != null && !app.getMouseTracker().isTrackingAcrossViews()) {
            point = null;
        } else {
            // Horizontal offset from the ping's navigation position to the cursor position,
            // projected into the ping below.
            Point2D position = no.torteno.tools.geo.GeoMath.offset(pingRect, rect);
            // Into the ping's own frame: the vessel at the ping, then the transducer on it.
            point = new PingTransform(ping).getTransform(ping).multiply(viewTransform.getTransform())
                    .inverseTransformPoint(new Vector3((float) position.getX(), (float) position.getY(), 0));
        }
        // Also runs when the point was cleared, so a stale marker is removed from the view.
        invalidate();
    }
    

    @Override
    protected boolean update(GL2 gl) {
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        // Nothing is drawn until a cursor position and a ping with navigation are both available.
        if (point == null) {
            return;
        }
        gl.glPointSize(5.0f);
        gl.glColor3f(1.0f, 0.0f, 0.0f);
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex3f(point.getX(), point.getY(), point.getZ());
        gl.glEnd();
    }
}
