/*
 * Draws the omni slice as a white line pair that leaves the origin with the first sweep's slope
 * and reaches out to its range on both sides. If the line would pass the depth offset level before
 * reaching that range, it is folded back at that level.
 */
package no.torteno.vertical.nodes;

import com.jogamp.opengl.GL2;

import no.torteno.omni.data.sample.Sample;
import no.torteno.omni.data.sample.geometry.SampleGeometry;
import no.torteno.tools.parameter.Name;

/**
 * Draws the lines indicating the omni slice.
 */
final class OmniSliceIndicatorNode extends AbstractVerticalNode
{

    OmniSliceIndicatorNode(final VerticalViewNode view, Name name)
    {
        super(view, name);
    }
    
    @Override
    protected void draw(final GL2 gl)
    {
        Sample sample = getView().getFirstSweep();
        if (sample == null)
        {
            return;
        }

        float radius = sample.getRange();
        float dispLevel = getView().getParams().depthOffset.getFloatValue();

        // o is the offset plus the vertical change at full range. When o >= 0 the result is a
        // plain V; for example, offset 5, slope -0.1 and radius 20 put both ends at y = 2.
        double c = SampleGeometry.getSlope(sample);
        double o = dispLevel + radius * c;

        gl.glLineWidth(3 * getUiScaleFactor());
        gl.glColor3f(1, 1, 1);
        gl.glBegin(GL2.GL_LINE_STRIP);
        if (o >= 0)
        {
            double y3 = -(o - dispLevel);
            gl.glVertex2d(-radius, y3);
            gl.glVertex2d(0, 0);
            gl.glVertex2d(radius, y3);
        }
        else
        {
            // Otherwise the line meets y = offset at x2 and is mirrored about that level. Example:
            // offset 5, slope -0.5 and radius 20 give x2 = 10 and ends at y = 0.
            double y3 = -(-o - dispLevel);
            double x2 = -dispLevel / c;
            gl.glVertex2d(-radius, y3);
            gl.glVertex2d(-x2, dispLevel);
            gl.glVertex2d(0, 0);
            gl.glVertex2d(x2, dispLevel);
            gl.glVertex2d(radius, y3);
        }
        gl.glEnd();
    }

}
