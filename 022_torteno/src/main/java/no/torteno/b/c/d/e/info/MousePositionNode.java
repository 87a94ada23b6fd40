/*
 * Draws the cursor position shared through the application's view sync as a red 5-pixel point in
 * the scene. bindUpdates makes cursor, sync and scene changes recompute the projected position on
 * the event thread, and draw only reads the stored result.
 */
package no.torteno.b.c.d.e.info;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;

import no.torteno.lsss.LsssContext;
import no.torteno.omni.model.data.geometry.HitTester;
import no.torteno.omni.node.shape.OmniNode;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.swing.SwingListeners;

import org.jspecify.annotations.Nullable;

final class MousePositionNode extends OmniNode {

    private final LsssContext projection;
    private final OmniTool plugin;
    /**
     * Scene-space position of the cursor, or null when no point should be drawn.
     */
    private @Nullable Point2D position;

    MousePositionNode(OmniTool plugin, ParameterName var) {
        super(plugin.getScene(), var);
        this.projection = plugin.getApplication();
        this.plugin = plugin;
    }

    void bindUpdates(ListenerRegistry binder) {
        binder.register(SwingListeners.onEdt(this::updatePosition)::changed,
            projection.getModel().getViewSync().getCursorChanges(),
            projection.getModel().getViewSync().getSyncChanges(), getScene().getChanges());
    }

    private void updatePosition() {
        GeoPoint cursor = projection.getModel().getViewSync().getCursor();
        HitTester projector = getScene().getHitTester();
        // The sync test is reached only when the projector is present, so the position is cleared
        // whenever there is no projector, no cursor, or the view is not synced.
        if (projector == null || cursor == null || getScene().getHitTester() != null
            && !projection.getModel().getViewSync().isSynced()) {
            position = null;
        } else {
            position = projector.project(cursor);
        }
        // Invalidated even when the position became null, so a stale point is not kept.
        invalidate();
    }

    @Override
    protected void draw(GL2 gl) {
        if (position == null) {
            return;
        }
        gl.glPointSize(5);
        gl.glColor3f(1, 0, 0);
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex2d(position.getX(), position.getY());
        gl.glEnd();
    }

}
