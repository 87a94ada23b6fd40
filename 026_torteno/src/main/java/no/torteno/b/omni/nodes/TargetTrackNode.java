/*
 * Draws three target layers relative to the projection origin: past target positions up to the
 * current ping's time, the tracked omni targets, and a circle marker at the ping's own target. The
 * marker needs a GL context, so it is initialised on the first draw. Any change in the omni
 * targets requests a repaint.
 */
package no.torteno.b.omni.nodes;

import com.jogamp.opengl.GL2;

import no.torteno.sonar.data.ping.Flag;
import no.torteno.sonar.data.ping.PingSample;
import no.torteno.sonar.data.ping.geometry.Projection;
import no.torteno.sonar.view.TrackColors;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.gl.CircleMarker;
import no.torteno.tools.gl.GLDraw;
import no.torteno.tools.log.Loggable;

/**
 * Draws the target history, the tracked targets and a marker at the current target.
 */
public class TargetTrackNode extends OmniShapeNode {
    private final CircleMarker marker = new CircleMarker();
    /**
     * Becomes true after marker.init, so initialisation runs on the first draw only.
     */
    private boolean markerInitialised;

    /**
     * Declares a target track.
     * 
     * @param owner The owning graph.
     * @param nodeLoggable The logging metadata for this instance.
     */
    TargetTrackNode(OmniView owner, Loggable nodeLoggable) {
        super(owner, nodeLoggable);
        getModel().getOmniTargets().changed().addListener(this::requestRepaint);
    }

    @Override
    public void draw(GL2 gl) {
        // The marker is initialised once, before the base draw uses it.
        if (!markerInitialised) {
            marker.init(gl);
            markerInitialised = true;
        }
        super.draw(gl);
    }

    @Override
    protected void drawAt(GL2 gl, GeoPoint at) {
        // This point size applies to both point layers drawn next.
        gl.glPointSize(5.0f);
        drawHistory(gl, at);
        drawTracks(gl, at);
        drawVector(gl, at);
    }

    private void drawHistory(GL2 gl, GeoPoint at) {
        PingSample data = getData();
        if (data == null) {
            return;
        }

        TrackColors.setTargetColor(gl);
        // headMap with inclusive true keeps history entries at or before the ping time, so entries
        // later than the shown ping are left out.
        GLDraw.drawPoints(gl, getModel().getTargetHistory().getByTime().headMap(data.getTime(), true).values().stream().map(Flag::getPosition), at);
    }

    private void drawTracks(GL2 gl, GeoPoint at) {
        TrackColors.setTrackedColor(gl);
        GLDraw.drawPoints(gl, getModel().getOmniTargets().getTracked().stream().map(Flag::getPosition), at);
    }

    private void drawVector(GL2 gl, GeoPoint at) {
        PingSample data = getData();
        if (data == null) {
            return;
        }

        Flag targetData = data.getTarget();
        if (targetData == null) {
            return;
        }

        GeoPoint ed = targetData.getPosition();
        // Offset of the target from the origin, which is the position drawAt draws relative to.
        double x0 = ed.getX() - at.getX();
        double y0 = ed.getY() - at.getY();
        // Marker radius in pixels
        double r = 5.0;
        double zoom = getOwner().getZoom();
        Projection tr = getOwner().getPickLayer();
        if (tr == null) {
            return;
        }
        GeoPoint s = tr.getScale();
        // Divides by the projection scale because drawShape has already scaled by it. With r = 5,
        // zoom 2 and a scale of 4, the marker is scaled by 2.5, which gives 5 times zoom after
        // drawShape's scaling.
        double sx = r * zoom / s.getX();
        double sy = r * zoom / s.getY();
        TrackColors.setMarkerColor(gl);
        gl.glLineWidth(3.0f);
        // These transforms are not pushed here; the push and pop in drawShape around drawAt
        // restores them.
        gl.glTranslated(x0, y0, 0.0);
        gl.glScaled(sx, sy, 1.0);
        marker.draw(gl, 18);
    }
}
