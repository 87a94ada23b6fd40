/*
 * Outlines a shape as marching ants: a 4-pixel black stroke under a 2-pixel white dashed stroke
 * whose phase each tick advances, so the dashes move along the outline.
 */
package no.torteno.tools.ui.animation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

import no.torteno.tools.ui.Repaintable;

public class MarchingAntsOutline extends AnimatedOverlay {
    private final Stroke baseStroke = new BasicStroke(4);
    /**
     * Solid 4-pixel stroke until the first tick, so the white pass fully covers the black one.
     */
    private Stroke dashedStroke = baseStroke;
    private int phase;

    public MarchingAntsOutline(Repaintable repaintable) {
        super(repaintable);
    }

    @Override
    protected void tick() {
        float[] dash = new float[] {9, 9};
        // Phase cycles through 0 to 17, one dash plus one gap (9 + 9), and 17 wraps to 0.
        phase = (phase + 1) % (int) (dash[0] + dash[1]);

        dashedStroke = new BasicStroke(2.f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.f, dash, phase);
    }

    @Override
    public void paint(Graphics2D g, Shape shape) {
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(4));
        g.draw(shape);
        g.setColor(Color.WHITE);
        g.setStroke(dashedStroke);
        g.draw(shape);
    }
}
