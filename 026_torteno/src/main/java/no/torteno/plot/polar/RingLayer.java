/*
 * Draws thin grey arcs at each sample distance of the current sample, across its sector and turned
 * by its rotation. draw initializes the arc renderer, and drawRings does the drawing. The layer
 * starts hidden.
 */
package no.torteno.plot.polar;

import com.jogamp.opengl.GL2;

import no.torteno.profos.data.ping.AngularRange;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.tools.gl.ArcRenderer;
import no.torteno.tools.ui.Context;

public class RingLayer extends PolarLayer {
    private final ArcRenderer ringRenderer = new ArcRenderer();

    public RingLayer(PolarPlot owner, Context canvasHost) {
        super(owner, canvasHost);
        setVisible(false);
    }

    @Override
    public void draw(GL2 gl) {
        ringRenderer.init(gl);
    }

    protected void drawRings(GL2 gl) {
        PingSample state = getData();
        if (state == null)
            return;

        gl.glColor3f(0.8f, 0.8f, 0.8f);
        gl.glLineWidth(1);

        int rings = state.getLayout().getSampleCount();
        int count = state.getLayout().getBeamCount();
        AngularRange axes = state.getSector();

        gl.glPushMatrix();
        gl.glRotated(state.getRotation(), 0, 0, 1);
        float rs = state.getLayout().getSampleSpacing();
        // Ring r sits at r times the sample spacing. For example, spacing 0.5 with 4 samples gives
        // radii 0.5, 1, 1.5 and 2. Each arc uses as many segments as there are beams.
        gl.glScalef(rs, rs, 1);

        for (int r = 1; r <= rings; r++) {
            gl.glPushMatrix();
            gl.glScalef(r, r, 1);
            ringRenderer.draw(gl, count, axes.getStart(), axes.getEnd());

            gl.glPopMatrix();
        }

        gl.glPopMatrix();
    }
}
