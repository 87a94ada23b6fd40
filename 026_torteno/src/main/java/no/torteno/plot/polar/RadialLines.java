/*
 * Draws thin grey spokes at the beam boundaries of the current sample, from the origin out to its
 * range across the sample's sector. The layer starts hidden.
 */
package no.torteno.plot.polar;

import com.jogamp.opengl.GL2;

import no.torteno.profos.data.ping.AngularRange;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.tools.ui.Context;

import static com.jogamp.opengl.GL2.GL_LINES;

public class RadialLines extends PolarLayer {
    public RadialLines(PolarPlot owner, Context canvasHost) {
        super(owner, canvasHost);
        setVisible(false);
    }

    protected void drawRadials(GL2 gl) {
        PingSample state = getData();
        if (state == null)
            return;

        gl.glColor3f(0.8f, 0.8f, 0.8f);
        gl.glLineWidth(1);

        gl.glPushMatrix();
        gl.glRotated(state.getRotation(), 0, 0, 1);
        float radius = state.getRange();
        gl.glScalef(radius, radius, 1);

        int count = state.getLayout().getBeamCount();

        AngularRange axes = state.getSector();
        double a0 = Math.toRadians(axes.getStart());
        // n beams give n + 1 spokes. For example, a sector from -60 to 60 with 4 beams steps 30°,
        // giving spokes at -60, -30, 0, 30 and 60. Spokes are unit lines scaled by the range and
        // rotated by the sample's rotation.
        double da = Math.toRadians(axes.getEnd() - axes.getStart()) / (count);

        gl.glBegin(GL_LINES);

        for (int i = 0; i <= count; i++) {
            double rad = a0 + i * da;

            float x = (float)Math.cos(rad);
            float y = (float)Math.sin(rad);

            gl.glVertex2f(0, 0);
            gl.glVertex2f(x, y);
        }
        gl.glEnd();

        gl.glPopMatrix();
    }
}
