/*
 * Draws horizontal depth lines and their labels on the vertical plot. It maps the screen corners
 * into data space and picks a rounded step from the visible depth span. It then finds the line
 * indices that fall inside both the visible area and the limits set by the ship depth and the
 * owner's scale. Lines are drawn stippled, then translucent boxes and labels at the left edge, all
 * translated by the ship depth.
 */
package no.torteno.b.vertical.nodes;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.sonar.data.ping.PingSample;
import no.torteno.tools.Utils;
import no.torteno.tools.gl.GLDraw;
import no.torteno.tools.gl.Label;
import no.torteno.tools.log.Loggable;
import no.torteno.tools.math.NiceNumber;

/**
 * Draws dashed depth lines with labels at the left edge of the view.
 */
public class DepthRangeNode extends VerticalBaseNode {
    private final GLUT glut = new GLUT();

    public DepthRangeNode(VerticalView owner, Loggable nodeLoggable) {
        super(owner, nodeLoggable);
    }

    protected void drawShape(GL2 gl) {
        PingSample data = getData();
        if (data == null) {
            return;
        }

        double maxDepth = getOwner().getScale();
        float shipDepth = getOwner().getDataset().ship.getDepth();
        double zoom = getOwner().getZoom();
        // Screen corners mapped into data coordinates; subtracting the ship depth below makes the
        // depths relative to the ship.
        Point2D tl = getOwner().screenToData(new Point2D.Double(0, getOwner().getComponent().getHeight()));
        Point2D br = getOwner().screenToData(new Point2D.Double(getOwner().getComponent().getWidth(), 0));
        double minDepth0 = tl.getY() - shipDepth;
        double maxDepth0 = br.getY() - shipDepth;
        // The step comes from the visible span, capped at 100 times zoom, then rounded by
        // NiceNumber.
        double range = Math.min(maxDepth0 - minDepth0, 100.0 * zoom);
        double step = NiceNumber.round(range, true);
        String stepLoggable = Utils.formatFor(step);
        // Lines run from i0 to i1 in step units, between -(maxDepth + shipDepth) and 0. For
        // example, step 10, minDepth0 -47, maxDepth0 12, maxDepth 100 and shipDepth 5 give i0 =
        // ceil(-4.7) = -4 and i1 = 0, so lines are drawn at -40 to 0.
        int i0 = (int) Math.ceil(Math.max(minDepth0, -(maxDepth + shipDepth)) / step);
        int i1 = (int) Math.floor(Math.min(maxDepth0, 0) / step);
        // Keep at least two lines when only one would be visible
        if (i0 == i1 && (i0 - 1) * step > minDepth0) {
            --i0;
        }

        // The first label's width sets where the lines start, leaving room for that text plus 10,
        // scaled by zoom.
        double valueWidth = glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_18, Utils.format(stepLoggable, new Object[]{Math.abs(i0 * step)}));
        double minX = tl.getX();
        double maxX = tl.getX() + (valueWidth + 10.0) * zoom;

        gl.glPushMatrix();
        // Everything below is offset by the ship depth, matching the i * step values, which are
        // relative to the ship.
        gl.glTranslatef(0.0f, shipDepth, 0.0f);
        gl.glColor3f(1.0f, 1.0f, 1.0f);
        gl.glLineWidth(1.0f);
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        gl.glLineStipple(2, (short) 0x0F0F);

        gl.glBegin(GL2.GL_LINES);
        for (int i = i0; i <= i1; ++i) {
            double y = i * step;
            gl.glVertex2d(maxX, y);
            gl.glVertex2d(br.getX(), y);
        }
        gl.glEnd();

        gl.glDisable(GL2.GL_LINE_STIPPLE);
        double padding = 2.0 * zoom;
        double expectedHeight = 18.0 * zoom + 2.0 * padding;
        List<Label> strings = new ArrayList<>();
        // Translucent backgrounds behind the labels
        gl.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);
        gl.glEnable(GL2.GL_BLEND);
        gl.glBegin(GL2.GL_QUADS);
        for (int i = i0; i <= i1; ++i) {
            double depth = i * step;
            String small = Utils.format(stepLoggable, new Object[]{Math.abs(depth)});
            // Clamps each box so it stays inside the visible depth span, even for lines near the
            // edges.
            double top = Utils.clamp(depth - expectedHeight / 2.0, minDepth0, maxDepth0 - expectedHeight);
            strings.add(new Label(small, minX + padding, top + 2.0 * padding));
            double width = glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_18, small) * zoom;
            GLDraw.addRect(gl, minX, top, width + 2.0 * padding, expectedHeight);
        }
        gl.glEnd();
        gl.glDisable(GL2.GL_BLEND);
        gl.glColor3f(1.0f, 1.0f, 1.0f);
        // Labels are drawn after glEnd, with blending off, so the white text is opaque over the
        // translucent boxes.
        strings.forEach(sc -> sc.draw(gl, glut, GLUT.BITMAP_HELVETICA_18));
        gl.glPopMatrix();
    }
}
