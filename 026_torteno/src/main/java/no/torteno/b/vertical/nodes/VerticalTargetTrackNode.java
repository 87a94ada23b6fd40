/*
 * Draws the current ping's target on the vertical plot as a point, coloured as tracked when the
 * vertical targets' tracked set contains it, with a circle marker around it. The marker needs a GL
 * context, so it is initialised on the first draw. Changes to the vertical targets request a
 * repaint.
 */
package no.torteno.b.vertical.nodes;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;

import no.torteno.sonar.data.ping.Flag;
import no.torteno.sonar.data.ping.PingSample;
import no.torteno.sonar.data.ping.geometry.Projection;
import no.torteno.sonar.view.TrackColors;
import no.torteno.tools.gl.CircleMarker;
import no.torteno.tools.log.Loggable;

/**
 * Draws a marker at the current target position.
 */
public class VerticalTargetTrackNode extends VerticalBaseNode {
    private final CircleMarker marker = new CircleMarker();
    /**
     * Becomes true after marker.init, so initialisation runs on the first draw only.
     */
    private boolean markerInitialised;

    /**
     * Declares a target track.
     *
     * @param owner        The owning graph.
     * @param nodeLoggable The logging metadata for this instance.
     */
    VerticalTargetTrackNode(VerticalView owner, Loggable nodeLoggable) {
        super(owner, nodeLoggable);
        getModel().getVerticalTargets().changed().addListener(this::requestRepaint);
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

    public void drawShape(GL2 gl) {
        // Nothing is drawn without a pick layer, a ping, and a target on that ping.
        Projection dataPick = getOwner().getPickLayer();
        if (dataPick == null) {
            return;
        }

        PingSample sample = getData();
        if (sample == null) {
            return;
        }

        Flag targetData = sample.getTarget();
        if (targetData == null) {
            return;
        }

        // Plot position of the target, as computed by the owner's locate.
        Point2D center = getOwner().locate(targetData);

        gl.glPushMatrix();
        gl.glPointSize(5.0f);
        // Membership in the tracked set picks the tracked colour; any other target gets the plain
        // target colour.
        if (getModel().getVerticalTargets().getTracked().contains(targetData)) {
            TrackColors.setTrackedColor(gl);
        } else {
            TrackColors.setTargetColor(gl);
        }
        gl.glBegin(GL2.GL_POINTS);
        gl.glVertex2d(center.getX(), center.getY());
        gl.glEnd();

        // The marker radius is 5 times zoom, the same size rule the omni target marker uses.
        double toolSize = 5.0 * getOwner().getZoom();
        TrackColors.setMarkerColor(gl);
        gl.glLineWidth(3.0f);
        gl.glTranslated(center.getX(), center.getY(), 0.0);
        gl.glScaled(toolSize, toolSize, 1.0);
        marker.draw(gl, 18);
        // The pop undoes the translate and scale, so later layers are not affected.
        gl.glPopMatrix();
    }
}
