/*
 * Draws the vertical view's depth ruler: dashed horizontal lines at NiceScale-spaced depths across
 * the visible area, each labelled at the left edge with its absolute value. Depths are measured
 * from the transducer settings' depth offset. That offset is applied as a GL translation, which
 * the final pop undoes.
 */
package no.torteno.vertical.overlay;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.Color;
import java.awt.geom.Point2D;

import no.torteno.profos.model.Ping;
import no.torteno.tools.MathUtils;
import no.torteno.tools.graphics.HAlign;
import no.torteno.tools.graphics.TextLabels;
import no.torteno.tools.graphics.VAlign;
import no.torteno.tools.math.NiceScale;
import no.torteno.tools.param.ParameterName;

public final class DepthRangeRuler extends VerticalOverlayNode {

    private final GLUT glut = new GLUT();

    public DepthRangeRuler(VerticalView presenter, ParameterName hostInfo) {
        super(presenter, hostInfo);
    }

    protected void draw(GL2 gl) {
        Ping currentPingNode = getPing();
        if (currentPingNode == null) {
            return;
        }

        double transducerRadius = getView().getMaxRadius();
        float maxStartDepth = getView().getTransducerSettings().depthOffset.getFloat();

        double zoom = getView().getZoom();

        Point2D topLeft = getView().screenToPing(new Point2D.Double(0, getView().getComponent().getHeight()));
        Point2D bottomRight = getView().screenToPing(new Point2D.Double(getView().getComponent().getWidth(), 0));

        double depthTop = topLeft.getY() - maxStartDepth;
        double depthBottom = bottomRight.getY() - maxStartDepth;

        double visibleDepthRange = Math.min(depthBottom - depthTop, 100D * zoom);

        double scale = NiceScale.niceNumber(visibleDepthRange, true);

        String format = MathUtils.tickPattern(scale);

        // Tick values stay between -(radius + offset) and 0, and within the visible top and
        // bottom.
        int start = (int) Math.ceil(Math.max(depthTop, -(transducerRadius + maxStartDepth)) / scale);
        int stop = (int) Math.floor(Math.min(depthBottom, 0) / scale);

        // If clamping leaves a single tick and the one before it is still below the view top, that
        // one is added too. With scale 10, depthTop -100, radius plus offset 25 and depthBottom
        // -15, start and stop are both -2, so start becomes -3 and ticks sit at -30 and -20.
        if (start == stop && ((start - 1) * scale > depthTop)) {
            start--;
        }

        int factor = 8;
        int size = 18;

        // Only the start tick's label is measured. The dashed lines begin 10 units past that
        // width, scaled by zoom, so they clear the text.
        double len = glut.glutBitmapLength(factor, MathUtils.format(format, Math.abs(start * scale)));

        double startX = topLeft.getX();
        double endX = topLeft.getX() + (len + 10D) * zoom;

        gl.glPushMatrix();
        gl.glTranslatef(0, maxStartDepth, 0);

        gl.glColor3f(1, 1, 1);
        gl.glLineWidth(1.0F);
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        gl.glLineStipple(2, (short) 0x0F0F); // Dash
        gl.glBegin(GL2.GL_LINES);

        for (int n = start; n <= stop; n++) {
            double d = n * scale;
            gl.glVertex2d(endX, d);
            gl.glVertex2d(bottomRight.getX(), d);
        }

        gl.glEnd();
        gl.glDisable(GL2.GL_LINE_STIPPLE);

        TextLabels stringDrawer = new TextLabels(glut, zoom, factor, size);
        for (int n = start; n <= stop; n++) {
            double d = n * scale;
            stringDrawer.addLabel(
                MathUtils.format(format, Math.abs(d)), startX, HAlign.LEFT, d, VAlign.CENTER, Color.WHITE);
        }

        stringDrawer.drawLabels(gl);

        gl.glPopMatrix();
    }
}
