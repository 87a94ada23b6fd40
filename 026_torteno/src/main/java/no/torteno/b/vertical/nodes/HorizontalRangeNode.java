/*
 * Draws the horizontal range ruler on the vertical plot: a thick line out to the ping's range and,
 * when the slice's end angle is below -90 degrees, a thin line on the negative side. Ticks and
 * labels sit at multiples of a rounded step inside the visible span, clamped to the owner's scale.
 * Negative-side ticks and labels appear only in that inverted case, and labels are shifted to stay
 * inside the view.
 */
package no.torteno.b.vertical.nodes;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.geom.Point2D;

import no.torteno.sonar.data.ping.PingSample;
import no.torteno.tools.Utils;
import no.torteno.tools.gl.GLDraw;
import no.torteno.tools.log.Loggable;
import no.torteno.tools.math.NiceNumber;

/**
 * Draws the horizontal range ruler with ticks and labels.
 */
public class HorizontalRangeNode extends VerticalBaseNode {
    private final GLUT glut = new GLUT();
    
    /**
     * Declares the horizontal range ruler.
     * 
     * @param owner The controlling plot.
     * @param nodeLoggable The logging metadata.
     */
    public HorizontalRangeNode(VerticalView owner, Loggable nodeLoggable) {
        super(owner, nodeLoggable);
    }

    protected void drawShape(GL2 gl) {
        PingSample data = getData();
        if (data == null) {
            return;
        }
        
        // Below -90 degrees the slice reaches past the vertical to the other side, so negative
        // positions are shown as well.
        boolean invert = data.getAngles().getEnd() < -90.0;
        double range = data.getRange();

        gl.glColor3f(1.0f, 1.0f, 1.0f);
        gl.glLineWidth(3.0f);
        GLDraw.drawLine(gl, 0.0, 0.0, range, 0.0);
        if (invert) {
            gl.glLineWidth(1.0f);
            GLDraw.drawLine(gl, 0.0, 0.0, -range, 0.0);
        }
        
        double maxRange = getOwner().getScale();
        double zoom = getOwner().getZoom();
        double left = getOwner().screenToData(new Point2D.Double()).getX();
        // Pulls each visible edge in by one zoom unit, so ticks and labels do not sit on the
        // border.
        left += zoom;
        double right = getOwner().screenToData(new Point2D.Double(getOwner().getComponent().getWidth(), 0)).getX();
        right -= zoom;
        // Before rounding, the step is at most the owner's scale and at most 100 times zoom.
        double step = NiceNumber.round(Math.min(maxRange, 100.0 * zoom), true);
        String stepLoggable = Utils.formatFor(step);
        // For example, step 20, left -35, right 90 and maxRange 200 give i0 = ceil(-1.75) = -1 and
        // i1 = floor(4.5) = 4.
        int i0 = (int) Math.ceil(Utils.clamp(left, -maxRange, maxRange) / step);
        int i1 = (int) Math.floor(Utils.clamp(right, -maxRange, maxRange) / step);

        double valueWidth = 5.0 * zoom;
        double labelWidth = valueWidth + 2.0 * zoom;
        // Negative positions are only drawn when the slice reaches the other side
        gl.glBegin(GL2.GL_LINES);
        if (invert) {
            // Draws only negative indices up to -1, so 0 is not drawn twice by the next call; in
            // the example this draws -1 only.
            drawTicks(gl, step, valueWidth, i0, Math.min(-1, i1));
        }
        // Draws the non-negative indices, which are 0 to 4 in the example.
        drawTicks(gl, step, valueWidth, Math.max(0, i0), i1);
        gl.glEnd();
        
        if (invert) {
            drawLabels(gl, step, zoom, left, right, labelWidth, stepLoggable, i0, Math.min(-1, i1));
        }
        drawLabels(gl, step, zoom, left, right, labelWidth, stepLoggable, Math.max(0, i0), i1);
    }

    /**
     * Draws vertical strokes from the axis up to the given height; it must be called between
     * glBegin(GL_LINES) and glEnd.
     */
    private static void drawTicks(GL2 gl, double step, double labelWidth, int min, int max) {
        for (int i = min; i <= max; ++i) {
            double position = i * step;
            gl.glVertex2d(position, 0.0);
            gl.glVertex2d(position, labelWidth);
        }
    }
    
    private void drawLabels(GL2 gl, double step, double zoom, double left, double right, double labelWidth, String stepLoggable, int i0, int i1) {
        for (int i = i0; i <= i1; ++i) {
            double position = i * step;
            // Uses the absolute value, so negative positions are labelled by their distance.
            String loggable = Utils.format(stepLoggable, new Object[]{Math.abs(position)});
            double textWidth = zoom * glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_18, loggable);
            // Centres the label on its tick, then clamps it to the pulled-in edges. If the text is
            // wider than the span, the right-edge clamp is applied last and wins.
            double offset = position - textWidth / 2.0;
            // Keep the label within the visible area
            if (offset < left) {
                offset = left;
            }
            if (offset > right - textWidth) {
                offset = right - textWidth;
            }
            gl.glRasterPos2d(offset, labelWidth);
            glut.glutBitmapString(GLUT.BITMAP_HELVETICA_18, loggable);
        }
    }
}
