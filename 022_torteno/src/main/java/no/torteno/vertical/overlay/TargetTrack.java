/*
 * Marks the current ping's target in the vertical view. It draws a point whose colour depends on
 * whether the playback's target track holds that target, then a pale red RegularPolygon outline
 * around it. The constructor subscribes to the view's ping observable, so each new ping
 * invalidates the layer. collectResources adds the polygon's GL resources to the caller's list.
 */
package no.torteno.vertical.overlay;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.playback.ColorPalette;
import no.torteno.profos.model.Ping;
import no.torteno.profos.model.TargetInfo;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.RegularPolygon;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.param.ParameterName;

public final class TargetTrack extends VerticalOverlayNode {
    private final RegularPolygon pointRenderer;

    TargetTrack(VerticalView presenter, ParameterName hostInfo) {
        super(presenter, hostInfo);
        pointRenderer = new RegularPolygon(18);
        getView().pingObservable().addListener((Listener) this::invalidate);
    }


    @Override
    public void collectResources(GL2 gl, List<GlResource> resources) {
        pointRenderer.register(gl, resources);
    }

    /**
     * Draws nothing unless a hit tester, a current ping and its target all exist. A target in the
     * track is green, another dark red.
     */
    public void draw(GL2 gl) {
        if (getView().getHitTester() == null){
            return;
        }
        Ping ping = getPing();

        if (ping == null) {
            return;
        }

        TargetInfo position = ping.getTarget();
        if (position == null) {
            return;
        }
        
        // The target is placed at its position, at the transducer's depth.
        Point2D point = getView().fromSceneCoords(position.getPosition(), 0);

        gl.glPushMatrix();
        gl.glPointSize(5.0F);
        // Membership is checked with containsValue on the track's targets, so it follows
        // TargetInfo's equals.
        if (getPlayback().getTargetTrack().getTargets().containsValue(position)) {
            ColorPalette.setGreen(gl);
        } else {
            ColorPalette.setDarkRed(gl);
        }
        gl.glBegin(GL2.GL_POINTS);

        gl.glVertex2d(point.getX(), point.getY());

        gl.glEnd();

        // The outline is scaled by 5 times the zoom, so its size follows the view's zoom. The
        // translate and scale come after the point is drawn, and the pop undoes both.
        double scale = 5 * getView().getZoom();

        ColorPalette.setPaleRed(gl);

        gl.glLineWidth(3.0F);
        gl.glTranslated(point.getX(), point.getY(), 0);
        gl.glScaled(scale, scale, 1);
        pointRenderer.draw(gl);

        gl.glPopMatrix();
    }
}
