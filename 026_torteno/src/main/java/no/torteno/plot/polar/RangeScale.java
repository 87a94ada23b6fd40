/*
 * Draws dashed range rings with labeled distances over the visible part of the plot. drawScale
 * measures the view's edges from the data origin's screen position. computeRange turns those edges
 * into the span of distances in view. From that span it picks a rounded step and draws one arc per
 * step, each with a label box placed where the ring meets the view. Secondary plots accept only
 * sectors that start at 0 and either end at -90 or above, or end exactly at -180. The layer is
 * visible by default only on the primary plot.
 */
package no.torteno.plot.polar;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import no.torteno.profos.data.ping.AngularRange;
import no.torteno.profos.data.ping.MenuItemKind;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.tools.Utils;
import no.torteno.tools.gl.ArcRenderer;
import no.torteno.tools.gl.GlDraw;
import no.torteno.tools.math.NiceNumbers;
import no.torteno.tools.range.Range;
import no.torteno.tools.ui.Context;

import static com.jogamp.opengl.GL2.GL_BLEND;
import static com.jogamp.opengl.GL2.GL_LINE_STIPPLE;
import static com.jogamp.opengl.GL2.GL_ONE_MINUS_SRC_ALPHA;
import static com.jogamp.opengl.GL2.GL_QUADS;
import static com.jogamp.opengl.GL2.GL_SRC_ALPHA;

public class RangeScale extends PolarLayer {
    private final GLUT text = new GLUT();
    private final ArcRenderer arcRenderer = new ArcRenderer();

    public RangeScale(PolarPlot owner, Context canvasHost) {
        super(owner, canvasHost);
        setVisible(owner.isPrimary());
    }

    @Override
    public void draw(GL2 gl) {
        arcRenderer.init(gl);
    }

    protected void drawScale(GL2 gl) {
        PingSample state = getData();
        if (state == null)
            return;

        Point2D origin = getOwner().dataToScreen(new Point2D.Double(0, 0));
        // The edges are measured from the origin. For example, with the origin at (300, 200) in an
        // 800×600 component, left = -300, right = 500, bottom = -400 and top = 200.
        double left = -origin.getX(),
                right = getOwner().getComponent().getWidth() - origin.getX(),
                bottom = origin.getY() - getOwner().getComponent().getHeight(),
                top = origin.getY();

        AngularRange axes = state.getSector();
        if (getOwner().getMode() == MenuItemKind.SECONDARY) {
            // A sector from 0 to -90 or shallower is drawn only if bottom is not above the origin,
            // with left raised to 0 and top lowered to 0. The 0..-180 half sector clamps only top,
            // and any other sector throws.
            if (axes.getStart() == 0 && axes.getEnd() >= -90) {
                if (bottom > 0)
                    return;
                left = Math.max(0, left);
                top = Math.min(0, top);
            } else if (axes.getStart() != 0 || axes.getEnd() != -180)
                throw new UnsupportedOperationException();
            else if (bottom > 0)
                return;
            else
                top = Math.min(0, top);
        }

        float zoom = getOwner().getZoom();
        float maxRange = getOwner().getScale();

        // The step is a value near 100 times zoom, capped at the plot's scale and rounded by
        // NiceNumbers.
        double rangeStep = NiceNumbers.round(Math.min(maxRange, 100f * zoom), true);
        String fmt = Utils.formatFor(rangeStep);

        // The visible distance span is scaled by zoom, capped at the plot's scale and snapped to
        // the step; an empty result means there is nothing to draw.
        Range visible = computeRange(left, right, bottom, top).scaled(zoom);
        Range range = Range
                .of(Math.min(maxRange, visible.min), Math.min(maxRange, visible.max))
                .snapTo(rangeStep);
        if (range == Range.EMPTY) {
            return;
        } else if (range.min == 0) {
            // A ring at distance 0 would be a point, so the first ring moves to one step, and the
            // span keeps at least that step.
            range = Range.of(rangeStep, Math.max(rangeStep, range.max));
        }

        // The ring count covers both ends of the span. For example, 10..50 with step 10 gives 40 /
        // 10 + 1 = 5 rings.
        int rings = (int) Math.round(range.getLength() / rangeStep) + 1;

        int pad = 2;
        double height = 2 * pad + 18;

        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(2);
        gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL_LINE_STIPPLE);
        gl.glLineStipple(2, (short) 0x0f0f);

        gl.glPushMatrix();
        gl.glRotated(-getOwner().getMaxRadius(), 0, 0, 1);
        gl.glScaled(zoom, zoom, 1);

        // xOrigin picks whether labels favor the top or bottom edge. yOrigin is 0 when the
        // origin's height is in view, otherwise it is that chosen edge. m1 and m2 are distances
        // from the origin to points on the left edge: m1 at height yOrigin, m2 at the chosen
        // corner.
        final boolean xOrigin = -bottom < top;
        final double yOrigin = bottom <= 0 && top >= 0
                ? 0
                : xOrigin ? bottom : top;
        final double m1 = Utils.hypot(left, yOrigin);
        final double m2 = Utils.hypot(left, xOrigin ? top : bottom);

        for (int i = 0; i < rings; i++) {
            double range0 = range.min + i * rangeStep;
            // Under the outer zoom scale, scaling the arc by range0 / zoom gives it a net radius
            // of range0.
            double range1 = range0 / zoom;

            gl.glPushMatrix();
            gl.glScaled(range1, range1, 1);

            // The primary plot gets full circles; the secondary plot gets arcs over the sample's
            // sector only. Both use 100 segments.
            if (getOwner().getMode() == MenuItemKind.PRIMARY)
                arcRenderer.draw(gl, 100, 0, 360);
            else
                arcRenderer.draw(gl, 100, axes.getStart(), axes.getEnd());

            gl.glPopMatrix();

            // Point on the ring where its label is placed, kept inside the visible area.
            double xi, yi;
            // Rings beyond m2 are labeled on the top or bottom edge, those between m1 and m2 on
            // the left edge, and smaller ones on the line y = yOrigin left of the origin.
            if (range1 > m2) {
                yi = xOrigin ? top : bottom;
                xi = Math.sqrt(range1 * range1 - yi * yi);
            } else if (range1 > m1) {
                xi = left;
                yi = (xOrigin ? 1 : -1) * Math.sqrt(range1 * range1 - xi * xi);
            } else {
                yi = yOrigin;
                xi = -Math.sqrt(range1 * range1 - yi * yi);
            }

            String label = Utils.format(fmt, range0);
            double labelWidth = text.glutBitmapLength(GLUT.BITMAP_HELVETICA_18, label) + 2*pad;

            // Labels are clamped inside the view. The Math.max keeps each clamp's upper bound at
            // or above its lower bound when the label is larger than the view.
            double xLabel = Utils.clamp(xi - labelWidth / 2, left, Math.max(left, right - labelWidth));
            double yLabel = Utils.clamp(yi - height / 2, bottom, Math.max(bottom, top - height));

            gl.glEnable(GL_BLEND);
            gl.glColor4f(0, 0, 0, 0.5f);
            gl.glBegin(GL_QUADS);
            GlDraw.rect(gl, xLabel, yLabel, labelWidth, height);
            gl.glEnd();
            gl.glDisable(GL_BLEND);

            gl.glColor3f(1, 1, 1);
            // The text starts 2 pixels in from the left of its dark half-transparent box and 4
            // pixels up from the bottom.
            gl.glRasterPos2d(xLabel + pad, yLabel + 2*pad);
            text.glutBitmapString(GLUT.BITMAP_HELVETICA_18, label);
        }

        gl.glPopMatrix();
        gl.glDisable(GL_LINE_STIPPLE);
    }

    private static Range computeRange(double left, double right, double bottom, double top) {
        // magnitude is the distance to the farthest corner. clearance is the distance from the
        // origin to the nearest edge when the origin is outside the view, and 0 when it is inside.
        // For example, left 100, right 400, bottom -50 and top 50 give magnitude hypot(400, 50) ≈
        // 403.1 and clearance 100.
        double magnitude = Utils.hypot(
                Math.max(Math.abs(left), Math.abs(right)),
                Math.max(Math.abs(bottom), Math.abs(top)));
        double clearance;
        if (left > 0) {
            clearance = Line2D.ptSegDist(left, bottom, left, top, 0, 0);
        } else if (right < 0) {
            clearance = Line2D.ptSegDist(right, bottom, right, top, 0, 0);
        } else if (bottom > 0) {
            clearance = Line2D.ptSegDist(left, bottom, right, bottom, 0, 0);
        } else if (top < 0) {
            clearance = Line2D.ptSegDist(left, top, right, top, 0, 0);
        } else
            clearance = 0;

        return Range.of(clearance, magnitude);
    }
}
