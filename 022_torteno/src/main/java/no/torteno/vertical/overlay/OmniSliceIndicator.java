/*
 * Draws the previous ping's slice as a thick white polyline through the transducer centre out to
 * the frame width on both sides. Its shape comes from the depth offset and ProfileUtils.slope.
 */
package no.torteno.vertical.overlay;

import com.jogamp.opengl.GL2;

import no.torteno.grid.transform.ProfileUtils;
import no.torteno.profos.model.Ping;
import no.torteno.tools.param.ParameterName;

final class OmniSliceIndicator extends VerticalOverlayNode {

    OmniSliceIndicator(VerticalView presenter, ParameterName hostInfo) {
        super(presenter, hostInfo);
    }

    protected void draw(GL2 gl) {

        Ping currentPingNode = getView().getPreviousPing();
        if (currentPingNode == null) {
            return;
        }

        float radius = currentPingNode.getFrameWidth();
        float max = getView().getTransducerSettings().depthOffset.getFloat();

        double scale = ProfileUtils.slope(currentPingNode);

        // Example: offset 10, frame width 100 and slope -0.5 give d = -40, so the else branch
        // draws (-100,-30), (-20,10), (0,0), (20,10) and (100,-30). When d >= 0, both edges sit at
        // y = -radius * slope.
        double d = max + radius * scale;

        gl.glLineWidth(3.0F);
        gl.glColor3f(1, 1, 1);

        gl.glBegin(GL2.GL_LINE_STRIP);
        if (d >= 0) {
            double edgeY = -(d - max);
            gl.glVertex2d(-radius, edgeY);
            gl.glVertex2d(0, 0); // Transducer center
            gl.glVertex2d(radius, edgeY);
        } else {
            double edgeY = -(-d - max);
            double crossingX = -max / scale;
            gl.glVertex2d(-radius, edgeY);
            gl.glVertex2d(-crossingX, max);
            gl.glVertex2d(0, 0); // Transducer center
            gl.glVertex2d(crossingX, max);
            gl.glVertex2d(radius, edgeY);
        }
        gl.glEnd();
    }
}
