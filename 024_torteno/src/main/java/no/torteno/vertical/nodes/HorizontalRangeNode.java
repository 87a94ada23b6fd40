/*
 * Draws the horizontal range axis along y = 0, with upward tick marks and labels showing absolute
 * range. The axis always runs out to the sample's range on the positive side. When the sample's
 * angle range ends below -90 degrees, the axis also runs to the negative side, and that side then
 * gets ticks and labels too. Ticks sit on a nice increment of at most about 100 screen pixels,
 * limited to the visible width and to plus or minus the maximum radius.
 */
package no.torteno.vertical.nodes;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.awt.geom.Point2D;

import no.torteno.omni.data.sample.Sample;
import no.torteno.omni.node.Fonts;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.JoglText;
import no.torteno.tools.jogl.JoglText.HorizontalAlignment;
import no.torteno.tools.jogl.JoglText.VerticalAlignment;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.math.NiceNumber;
import no.torteno.tools.parameter.Name;

/**
 * Draws the horizontal range axis with tick marks and labels.
 */
public final class HorizontalRangeNode extends AbstractVerticalNode
{

    public HorizontalRangeNode(VerticalViewNode view, Name name)
    {
        super(view, name);
    }
    
    @Override
    protected void draw(final GL2 gl)
    {
        Sample sample = getSample();
        if (sample == null)
        {
            return;
        }

        // In the reverse case the sector reaches past straight down into negative x, so the
        // negative half of the axis is drawn as well, with a thinner line.
        boolean reverse = sample.getAngleRange().getEnd() < -90;
        double range = sample.getRange();

        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(3 * getUiScaleFactor());
        JoglUtils.drawLine(gl, 0, 0, range, 0);

        if (reverse)
        {
            gl.glLineWidth(1 * getUiScaleFactor());
            JoglUtils.drawLine(gl, 0, 0, -range, 0);
        }

        double maxRange = getView().getMaxRadius();
        double oneGlPixel = getView().getWorldUnitsPerGlPixel();
        double onePixel = getView().getWorldUnitsPerJava2dPixel();
        double l = getView().pixelToWorld(new Point2D.Double(0, 0)).getX();
        double r = getView().pixelToWorld(new Point2D.Double(getView().getComponent().getWidth(), 0)).getX();

        double increment = NiceNumber.niceNumber(Math.min(maxRange, onePixel * 100), true);
        String precision = Utils.getPrecisionString(increment);
        // Tick indices cover the visible x range, clamped to the maximum radius. Example:
        // increment 5, visible x from -12 to 21 and maximum radius 30 give start -2 and end 4.
        int start = (int) Math.ceil(Math.clamp(l, -maxRange, maxRange) / increment);
        int end = (int) Math.floor(Math.clamp(r, -maxRange, maxRange) / increment);

        double tickSize = 5 * onePixel;
        double textOffset = tickSize + 2 * onePixel;

        gl.glBegin(GL2.GL_LINES);
        if (reverse)
        {
            // The negative side stops at index -1 and the positive side starts at 0, so the zero
            // tick is drawn once. Outside the reverse case, negative ticks are never drawn, even
            // when they are on screen.
            drawTickLines(gl, increment, tickSize, start, Math.min(-1, end));
        }
        drawTickLines(gl, increment, tickSize, Math.max(0, start), end);
        gl.glEnd();

        if (reverse)
        {
            drawLabels(gl, increment, oneGlPixel, textOffset, precision, start, Math.min(-1, end));
        }
        drawLabels(gl, increment, oneGlPixel, textOffset, precision, Math.max(0, start), end);
    }
    
    /**
     * Emits two vertices per tick, so it must be called between glBegin(GL_LINES) and glEnd.
     */
    private static void drawTickLines(final GL2 gl, final double increment, final double tickSize, final int start, final int end)
    {
        for (int i = start; i <= end; ++i)
        {
            double x = i * increment;
            gl.glVertex2d(x, 0);
            gl.glVertex2d(x, tickSize);
        }
    }

    /**
     * Labels sit textOffset above the axis, centered on each tick and bottom aligned. Each call
     * builds a fresh text batch and disposes of it after drawing.
     */
    private void drawLabels(final GL2 gl, final double increment, final double oneGlPixel, final double textOffset, final String precision, final int start, final int end)
    {
        JoglText text = new JoglText(oneGlPixel, Fonts.labelFont, getUiScaleFactor());
        for (int i = start; i <= end; ++i)
        {
            double x = i * increment;
            text.add(Utils.format(precision, Math.abs(x)), x, HorizontalAlignment.CENTER, textOffset, VerticalAlignment.BOTTOM, Color.WHITE);
        }
        text.draw(gl);
        text.dispose();
    }

}
