package no.torteno.b.omni.nodes;

import com.jogamp.opengl.GL2;

import no.torteno.sonar.data.ping.PingSample;
import no.torteno.tools.gl.GLDraw;
import no.torteno.tools.log.Loggable;

/**
 * Indicates the direction of the vertical slice in the omni view.
 */
class VerticalSliceIndicatorNode extends OmniBaseNode {
    /**
     * Creates the requested node.
     *
     * @param owner          The plot view that owns it.
     * @param nodeLoggable The informational configuration object to provide log metadata.
     */
    VerticalSliceIndicatorNode(OmniView owner, Loggable nodeLoggable) {
        super(owner, nodeLoggable);
    }

    protected void drawShape(GL2 gl) {
        // The slice direction comes from the secondary data set.
        PingSample pingSample = getOwner().getSecondaryData();
        if (pingSample == null) {
            return;
        }

        float range = pingSample.getRange();
        // Orientation is in degrees, and cos and sin give the line direction in the omni plane.
        double angle = Math.toRadians(pingSample.getOrientation());
        double cosA = Math.cos(angle);
        double sinA = Math.sin(angle);

        gl.glColor3f(1.0f, 1.0f, 1.0f);
        gl.glLineWidth(3.0f);
        // Horizontal reach is range times the cosine of the start angle. Range 500 at -30 degrees
        // gives about 433.
        double maxRangeX = range * Math.cos(Math.toRadians(pingSample.getAngles().getStart()));
        GLDraw.drawLine(gl, 0, 0, cosA * maxRangeX, sinA * maxRangeX);

        // The opposite side is drawn thinner when the slice reaches past the vertical
        if (pingSample.getAngles().getEnd() < -90.0) {
            gl.glLineWidth(1.0f);
            // Past -90 degrees the cosine is negative, so the line points the other way. An end of
            // -120 and range 500 give -250.
            double minRangeX = range * Math.cos(Math.toRadians(pingSample.getAngles().getEnd()));
            GLDraw.drawLine(gl, 0, 0, cosA * minRangeX, sinA * minRangeX);
        }
    }
}
