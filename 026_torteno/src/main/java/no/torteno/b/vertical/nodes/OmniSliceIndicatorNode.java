package no.torteno.b.vertical.nodes;

import com.jogamp.opengl.GL2;

import no.torteno.sonar.data.ping.PingSample;
import no.torteno.sonar.data.ping.geometry.EntryFactory;
import no.torteno.tools.log.Loggable;

/**
 * Shows where the omni slice lies within the vertical view.
 */
class OmniSliceIndicatorNode extends VerticalBaseNode {
    /**
     * Declares the indicator.
     * 
     * @param owner The plot that has the data tracking.
     * @param nodeLoggable The informational configuration.
     */
    OmniSliceIndicatorNode(VerticalView owner, Loggable nodeLoggable) {
        super(owner, nodeLoggable);
    }

    protected void drawShape(GL2 gl) {
        // The omni slice geometry comes from the primary data set.
        PingSample secondaryData = getOwner().getPrimaryData();
        if (secondaryData == null) {
            return;
        }

        float sampleRange = secondaryData.getRange();
        float shipDepth = getOwner().getDataset().ship.getDepth();
        double slope = EntryFactory.inclination(secondaryData);
        // Depth reached at full range. Ship depth 5, slope 0.1 and range 500 give 55, and the V
        // drops 50 at each end.
        double underside = shipDepth + slope * sampleRange;
        gl.glLineWidth(3.0f);
        gl.glColor3f(1.0f, 1.0f, 1.0f);
        gl.glBegin(GL2.GL_LINE_STRIP);
        if (underside >= 0) {
            double zx = -(underside - shipDepth);
            gl.glVertex2d(-sampleRange, zx);
            gl.glVertex2d(0.0, 0.0);
            gl.glVertex2d(sampleRange, zx);
        } else {
            // The slice is reflected at the surface
            double zx = -(-underside - shipDepth);
            double zeroDepthDistance = -shipDepth / slope;
            gl.glVertex2d(-sampleRange, zx);
            gl.glVertex2d(-zeroDepthDistance, shipDepth);
            gl.glVertex2d(0.0, 0.0);

            gl.glVertex2d(zeroDepthDistance, shipDepth);
            gl.glVertex2d(sampleRange, zx);
        }
        gl.glEnd();
    }
}
