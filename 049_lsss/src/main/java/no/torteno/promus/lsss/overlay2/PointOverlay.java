package no.torteno.promus.lsss.overlay2;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;

import no.torteno.lsss.LsssContext;
import no.torteno.promus.core.geometry.PingProjection;
import no.torteno.promus.lsss.engine.ViewTransform;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.promus.lsss.engine.core.DepthEngine;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

/**
 * Draws a point in the current ping at the shared cursor position.
 *
 */
final class PointOverlay extends no.torteno.tools.graphics.gl.GLOverlay {

    private final LsssContext app;
    private final DepthEngine source;
    private final DepthCursor selection;
    private final ViewTransform engine;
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
     * @param engine the depth transform engine.
     * @param owner the browser that owns this overlay.
     */
    PointOverlay(DepthEngine source, DepthCursor selection, ViewTransform engine, Browser owner) {
        this.app = owner.getApplication();
        this.source = source;
        this.selection = selection;
        this.engine = engine;
        this.owner = owner;
        
        // One listener recomputes the point for all three sources: cursor moves, sync toggles and
        // ping selection changes.
        no.torteno.tools.observable.Listener updatePoint = this::updatePoint;
        app.getSharedState().getCursorPositionEvent().addListener(updatePoint);
        app.getSharedState().getSyncEvent().addListener(updatePoint);
        selection.getSelected().addListener(updatePoint);
    }
    
    private void updatePoint() {
        
        no.torteno.tools.geo.GeoPoint rect = app.getSharedState().getCursorPosition().orElse(null);
        no.torteno.korona.data.ping.Ping ping = selection.getCurrent();
        no.torteno.tools.geo.GeoPoint pingRect = ping != null ? ping.getNavigation().getPosition() : null;
        // && binds tighter than ||, so besides any missing input the point is only hidden by the
        // cursor lock while sync is off.
        if (ping == null || pingRect == null || rect == null || owner.getCursorLock() != null && !app.getSharedState().isSyncEnabled()) {
            point = null;
        } else {
            // Horizontal offset from the ping's navigation position to the cursor position,
            // projected into the ping below.
            Point2D position = no.torteno.tools.geo.GeoMath.offset(pingRect, rect);
            no.torteno.korona.util.context.PingContext context = new no.torteno.korona.util.context.PingContext(source.getCalendar(), ping);
            point = new PingProjection(context, engine.getTransform()).forPing(ping).transform(new Vector3(position));
        }
        // Also runs when the point was cleared, so a stale marker is removed from the view.
        requestRedraw();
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
