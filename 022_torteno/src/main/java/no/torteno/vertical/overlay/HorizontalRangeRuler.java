/*
 * Draws the vertical view's horizontal range axis along y = 0. A thick line runs out to the frame
 * width and, when the ping's angle range ends below -90 degrees, a thin line runs to the negative
 * side as well. Ticks and centred labels follow at NiceScale spacing over the visible x span,
 * clamped to the transducer radius. drawTicks only emits vertex pairs, so draw wraps both of its
 * calls in one GL_LINES block.
 */
package no.torteno.vertical.overlay;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.util.gl2.GLUT;

import java.awt.geom.Point2D;

import no.torteno.profos.model.Ping;
import no.torteno.tools.MathUtils;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.math.NiceScale;
import no.torteno.tools.param.ParameterName;

public final class HorizontalRangeRuler extends VerticalOverlayNode {

    private final GLUT glut = new GLUT();

    public HorizontalRangeRuler(VerticalView presenter, ParameterName hostInfo) {
        super(presenter, hostInfo);
    }

    protected void draw(GL2 gl) {
        Ping currentPingNode = getPing();
        if (currentPingNode == null) {
            return;
        }

        boolean hasUpPart = currentPingNode.getAngleRange().getEnd() < -90;

        double radius = currentPingNode.getFrameWidth();

        gl.glColor3f(1, 1, 1);

        gl.glLineWidth(3.0F);

        GlUtil.drawLine(gl, 0, 0, radius, 0);
        if (hasUpPart) {
            gl.glLineWidth(1.0F);
            GlUtil.drawLine(gl, 0, 0, -radius, 0);
        }

        double transducerRadius = getView().getMaxRadius();

        double zoom = getView().getZoom();

        Point2D topLeft = getView().screenToPing(new Point2D.Double(0, 0));
        Point2D bottomRight = getView().screenToPing(new Point2D.Double(getView().getComponent().getWidth(), 0));

        // Only the x of the two corners is used, both taken at screen y 0, and each end is pulled
        // in by one zoom unit.
        double startImage = topLeft.getX() + zoom;
        double stopImage = bottomRight.getX() - zoom;

        double visibleRange = Math.min(transducerRadius, 100D * zoom);

        double scale = NiceScale.niceNumber(visibleRange, true);

        String format = MathUtils.tickPattern(scale);

        // Example: startImage -37, stopImage 120, radius 50 and scale 10 give start -3 and stop 5.
        // The negative part draws -3..-1 only when hasUpPart, and the positive part draws 0..5, so
        // tick 0 is drawn once.
        int start = (int) Math.ceil(Math.clamp(startImage, -transducerRadius, transducerRadius) / scale);
        int stop = (int) Math.floor(Math.clamp(stopImage, -transducerRadius, transducerRadius) / scale);

        double tickSize = 5 * zoom;

        double textY = tickSize + 2 * zoom;

        gl.glBegin(GL2.GL_LINES);

        if (hasUpPart) {
            drawTicks(gl, scale, tickSize, start, Math.min(-1, stop));
        }

        drawTicks(gl, scale, tickSize, Math.max(0, start), stop);

        gl.glEnd();

        if (hasUpPart) {
            drawLabels(gl, scale, zoom, startImage, stopImage, textY, format, start, Math.min(-1, stop));
        }

        drawLabels(gl, scale, zoom, startImage, stopImage, textY, format, Math.max(0, start), stop);
    }

    private static void drawTicks(GL2 gl, double scale, double tickSize, int start, int stop) {
        for (int n = start; n <= stop; n++) {
            double d = n * scale;

            gl.glVertex2d(d, 0);
            gl.glVertex2d(d, tickSize);
        }
    }

    /**
     * Each label is centred on its tick and then pushed inside the range from startImage to
     * stopImage minus its width. A label wider than that span ends up at the right-hand clamp.
     * Labels show the absolute distance, so negative ticks read like positive ones.
     */
    private void drawLabels(GL2 gl, double scale, double zoom, double startImage, double stopImage, double textY, String format, int start, int stop) {

        for (int n = start; n <= stop; n++) {
            double d = n * scale;

            String label = MathUtils.format(format, Math.abs(d));

            double len = glut.glutBitmapLength(GLUT.BITMAP_HELVETICA_18, label);

            double realLen = len * zoom;

            double x = d - realLen / 2.0D;

            if (x < startImage) {
                x = startImage;
            }
            if (x > stopImage - realLen) {
                x = stopImage - realLen;
            }

            gl.glRasterPos2d(x, textY);

            glut.glutBitmapString(GLUT.BITMAP_HELVETICA_18, label);
        }
    }
}
