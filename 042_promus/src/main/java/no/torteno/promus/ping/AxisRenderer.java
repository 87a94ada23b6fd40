/*
 * Draws two reddish arrows as GL line segments in the node's local frame, one along +x and one
 * toward -z.
 */
package no.torteno.promus.ping;

import com.jogamp.opengl.GL2;

import no.torteno.tools.gl.shader.VisibilityNode;

public class AxisRenderer extends VisibilityNode {

    @Override
    protected void drawSelf(GL2 gl) {
        gl.glColor3f(1, 0.3f, 0.3f);
        gl.glLineWidth(3);
        // GL_LINES pairs the vertices into six segments: an x shaft from -100 to 100 with two
        // barbs at its tip, then a shaft from the origin to z=-40 with barbs at z=-30.
        gl.glBegin(GL2.GL_LINES);
        float length = 100;
        float trans = 10;
        gl.glVertex3f(-length, 0, 0);
        gl.glVertex3f(length, 0, 0);
        gl.glVertex3f(length - trans, trans, 0);
        gl.glVertex3f(length, 0, 0);
        gl.glVertex3f(length - trans, -trans, 0);
        gl.glVertex3f(length, 0, 0);
        gl.glVertex3f(0, 0, 0);
        gl.glVertex3f(0, 0, -4 * trans);
        gl.glVertex3f(0, -trans, -3 * trans);
        gl.glVertex3f(0, 0, -4 * trans);
        gl.glVertex3f(0, trans, -3 * trans);
        gl.glVertex3f(0, 0, -4 * trans);
        gl.glEnd();
    }
}
