/*
 * Marks the next ping's slice direction with lines from the origin along its bearing.
 */
package no.torteno.omni.node.shape;

import com.jogamp.opengl.GL2;

import no.torteno.profos.model.Ping;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.param.ParameterName;

final class VerticalSliceNode extends OmniNode {

    VerticalSliceNode(OmniScene host, ParameterName info) {
        super(host, info);
    }

    protected void draw(GL2 gl) {
        Ping next = this.getView().getNextPing();
        if(next == null) {
            return;
        }

        float maxRadius = next.getFrameWidth() * 1.0f;
        double radians = Math.toRadians(next.getBearing());
        double directionX = Math.cos(radians);
        double directionY = Math.sin(radians);

        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(3);

        double cosBeta = Math.cos(Math.toRadians((next.getAngleRange().getStart())));

        // The thick line is the frame width shortened by the cosine of the start angle, so start 0
        // gives the full width.
        double adjustedRadius = maxRadius * cosBeta;
        GlUtil.drawLine(
                gl,
                0, 0,
                adjustedRadius * directionX, adjustedRadius * directionY);

        // Only beams reaching below -90 get the thin second line. The cosine there is negative, so
        // the line points against the bearing: end -135 gives about 0.71 times the width on the
        // far side.
        if(next.getAngleRange().getEnd() < -90) {
            gl.glLineWidth(1);

            double cosBeta2 = Math.cos(Math.toRadians((next.getAngleRange().getEnd())));

            double adjustedRadius2 = maxRadius * cosBeta2;
            GlUtil.drawLine(
                    gl,
                    0, 0,
                    adjustedRadius2 * directionX, adjustedRadius2 * directionY);
        }
    }
}
