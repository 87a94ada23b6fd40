package no.torteno.promus.ping;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.scene.DrawableNode;

/**
 * Draws two red arrows: one along the x axis and one along the negative z axis.
 */
public final class AxesGizmo extends DrawableNode {

    @Override
    protected void draw(GL2 gl) {
        gl.glColor3f(1f, 0.3f, 0.3f);
        gl.glLineWidth(3f);
        // GL_LINES draws one segment per vertex pair, so vertices must be added in pairs.
        gl.glBegin(GL2.GL_LINES);
        {
            // X arrow
            gl.glVertex3f(-100f, 0f, 0f);
            gl.glVertex3f( 100f, 0f, 0f);
            gl.glVertex3f(90f, 10f, 0f);
            gl.glVertex3f(100f, 0f, 0f);
            gl.glVertex3f(90f, -10f, 0f);
            gl.glVertex3f(100f, 0f, 0f);

            // Z arrow
            gl.glVertex3f(0f, 0f, 0f);
            gl.glVertex3f(0f, 0f, -40f);
            gl.glVertex3f(0f, -10f, -30f);
            gl.glVertex3f(0f, 0f, -40f);
            gl.glVertex3f(0f, 10f, -30f);
            gl.glVertex3f(0f, 0f, -40f);
        }
        gl.glEnd();

    }
}
