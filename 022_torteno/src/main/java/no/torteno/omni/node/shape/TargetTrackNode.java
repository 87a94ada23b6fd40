/*
 * Draws the tracked target in geographic coordinates: dark red for targets up to the current ping,
 * green for all track positions, and a pale red 18-sided marker at the current ping's target.
 * drawAt calls them in that order. The marker goes last because it translates and scales the
 * matrix, which would shift anything drawn after it.
 */
package no.torteno.omni.node.shape;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.profos.model.TargetInfo;
import no.torteno.playback.ColorPalette;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.graphics.RegularPolygon;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.param.ParameterName;

public final class TargetTrackNode extends ProjectedNode {

    private final RegularPolygon track = new RegularPolygon(18);

    TargetTrackNode(OmniScene host, ParameterName info) {
        super(host, info);

        // Redraws on every new ping, which may have added a target to the track.
        this.getView().pingObservable().addListener((Listener) this::invalidate);
    }

    public void collectResources(GL2 gl, List<GlResource> resources) {
        track.register(gl, resources);
    }

    @Override
    protected void drawAt(GL2 gl, GeoPoint point) {
        gl.glPointSize(5);

        drawHistory(gl, point);
        drawTrail(gl, point);

        drawMarker(gl, point);
    }

    private void drawHistory(GL2 gl, GeoPoint point) {
        var node = this.getPing();
        if(node == null) {
            return;
        }

        ColorPalette.setDarkRed(gl);

        GlUtil.verticesStream(
                gl,
                this.getPlayback().getTargetTrack().getTargets().headMap(node.getEntry(), true)
                        .values().stream().map(target -> target.getPosition().toPoint2D()),
                point.toPoint2D());
    }

    private void drawTrail(GL2 gl, GeoPoint point) {
        ColorPalette.setGreen(gl);

        var trail = this.getPlayback().getTargetTrack().getPositions();
        GlUtil.verticesStream(
                gl,
                trail.map(GeoPoint::toPoint2D),
                point.toPoint2D());
    }

    private void drawMarker(GL2 gl, GeoPoint point) {
        var node = this.getPing();
        if(node == null) {
            return;
        }

        TargetInfo target = node.getTarget();
        if(target == null) {
            return;
        }

        var targetPosition = target.getPosition();
        // Target position relative to the origin that ProjectedNode passes in.
        double targetX = targetPosition.getX() - point.getX();
        double targetY = targetPosition.getY() - point.getY();

        double crosshairRange = 5.0;
        double zoom = this.getView().getZoom();
        var frame = this.getView().getHitTester();
        if(frame == null) {
            return;
        }

        var scale = frame.getScale();
        // Dividing by the frame scale cancels the scale ProjectedNode applied, so the marker's net
        // size is crosshairRange times zoom. For example, zoom 2 and scale X 0.5 give 20 here, and
        // 0.5 × 20 = 10 = 5 × 2 overall.
        double localScaleX = crosshairRange * zoom / scale.getX();
        double localScaleY = crosshairRange * zoom / scale.getY();

        ColorPalette.setPaleRed(gl);
        gl.glLineWidth(3);
        gl.glTranslated(targetX, targetY, 0);
        gl.glScaled(localScaleX, localScaleY, 1);

        track.draw(gl);
    }
}
