package no.torteno.b.omni.nodes;

import com.jogamp.opengl.GL2;

import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.gl.GLDraw;
import no.torteno.tools.log.Loggable;

/**
 * Draws a marker for every point of the ship track.
 */
public class ShipTrackNode extends OmniShapeNode {
    /**
     * Declares a ship track.
     * 
     * @param owner The owning graph.
     * @param nodeLoggable The logging metadata for this instance.
     */
    ShipTrackNode(OmniView owner, Loggable nodeLoggable) {
        super(owner, nodeLoggable);
    }

    @Override
    protected void drawAt(GL2 gl, GeoPoint at) {
        gl.glPointSize(5.0f);
        gl.glColor3f(0.5f, 0.5f, 0.5f);
        // Track points are drawn relative to the projection origin, in grey 5-pixel points.
        GLDraw.drawPoints(gl, getModel().getShipTrack().getPoints(), at);
    }
}
