/*
 * Draws horizontal dashed depth lines across the visible part of the view, each labelled with its
 * absolute depth, from zero down to at most the maximum radius plus the depth offset. The line
 * spacing is a nice number no larger than the visible height or about 100 screen pixels. All
 * positions are computed relative to the depth offset and then shifted back by it with a matrix
 * translation.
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
import no.torteno.tools.math.NiceNumber;
import no.torteno.tools.parameter.Name;

/**
 * Draws dashed depth lines with depth labels along the left edge of the view.
 */
public final class DepthRangeNode extends AbstractVerticalNode
{

    public DepthRangeNode(VerticalViewNode view, Name name)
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

        double range = getView().getMaxRadius();
        float dispLevel = getView().getParams().depthOffset.getFloatValue();
        double oneGlPixel = getView().getWorldUnitsPerGlPixel();
        double onePixel = getView().getWorldUnitsPerJava2dPixel();
        Point2D topLeft = getView().pixelToWorld(new Point2D.Double(0, getView().getComponent().getHeight()));
        Point2D bottomRight = getView().pixelToWorld(new Point2D.Double(getView().getComponent().getWidth(), 0));
        // Visible world y bounds, measured relative to the depth offset so that the zero line is
        // the one the labels count from.
        double startRange = topLeft.getY() - dispLevel;
        double endRange = bottomRight.getY() - dispLevel;

        double increment = NiceNumber.niceNumber(Math.min(endRange - startRange, onePixel * 100), true);
        String precision = Utils.getPrecisionString(increment);
        // Line indices are kept between -(range + offset) and zero. Example: increment 10,
        // startRange -47, endRange 3, range 40 and offset 5 give start ceil(-45/10) = -4 and end
        // 0, so lines at -40 to 0 are labelled 40 to 0.
        int start = (int) Math.ceil(Math.max(startRange, -(range + dispLevel)) / increment);
        int end = (int) Math.floor(Math.min(endRange, 0) / increment);
        // When only one line is in view, one more line below it is added if it still lies above
        // the visible bottom. Example: start = end = -2, increment 10 and startRange -35 give
        // start -3.
        if (start == end)
        {
            if ((start - 1) * increment > startRange)
            {
                start--;
            }
        }

        JoglText text = new JoglText(oneGlPixel, Fonts.labelFont, getUiScaleFactor());

        String label = Utils.format(precision, Math.abs(start * increment));
        // Dashes begin right of the first line's label plus a 10 pixel gap, so that text and
        // dashes do not overlap.
        double left = topLeft.getX() + text.getBoxWidth(label) + 10 * onePixel;

        gl.glPushMatrix();
        gl.glTranslatef(0, dispLevel, 0);

        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(1f * getUiScaleFactor());
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        // Stipple of four bits on and four bits off, with each bit stretched by twice the UI
        // scale.
        gl.glLineStipple(Math.round(2f * getUiScaleFactor()), (short) 0b0000111100001111);
        gl.glBegin(GL2.GL_LINES);
        for (int i = start; i <= end; ++i)
        {
            double y = i * increment;
            gl.glVertex2d(left, y);
            gl.glVertex2d(bottomRight.getX(), y);
        }
        gl.glEnd();
        gl.glDisable(GL2.GL_LINE_STIPPLE);

        for (int i = start; i <= end; ++i)
        {
            double y = i * increment;
            text.add(Utils.format(precision, Math.abs(y)), topLeft.getX(), HorizontalAlignment.LEFT, y, VerticalAlignment.CENTER, Color.WHITE);
        }
        text.draw(gl);
        text.dispose();

        gl.glPopMatrix();
    }

}
