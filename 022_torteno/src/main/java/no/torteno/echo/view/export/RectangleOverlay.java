package no.torteno.echo.view.export;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import no.torteno.omni.node.PingCanvas;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.render.scene.SceneNode;

import org.jspecify.annotations.Nullable;

/** Draws the rectangle currently dragged out in a rectangle select tool. */
final class RectangleOverlay extends SceneNode {

    private final PingCanvas canvas;
    private @Nullable Rectangle2D rect;

    RectangleOverlay(PingCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    protected boolean update(GL2 gl) {
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        if (rect == null) {
            return;
        }
        gl.glEnable(GL2.GL_LINE_STIPPLE);
        gl.glColor3f(1, 0, 0);
        gl.glLineWidth(1f);
        // Factor 2 doubles each pattern bit. 0x0F0F gives 4 bits on and 4 off, so dashes and gaps
        // are 8 pixels each.
        gl.glLineStipple(2, (short) 0x0F0F);
        gl.glBegin(GL2.GL_LINE_LOOP);
        // The rectangle is held in screen coordinates, and each corner is converted to the ping
        // coordinates the overlay is drawn in.
        GlUtil.vertex2D(gl, canvas.screenToPing(new Point2D.Double(rect.getMinX(), rect.getMinY())));
        GlUtil.vertex2D(gl, canvas.screenToPing(new Point2D.Double(rect.getMaxX(), rect.getMinY())));
        GlUtil.vertex2D(gl, canvas.screenToPing(new Point2D.Double(rect.getMaxX(), rect.getMaxY())));
        GlUtil.vertex2D(gl, canvas.screenToPing(new Point2D.Double(rect.getMinX(), rect.getMaxY())));
        gl.glEnd();
        // Disabled again so that later layers draw solid lines.
        gl.glDisable(GL2.GL_LINE_STIPPLE);
    }

    /** Sets the rectangle to draw, or clears it. */
    void setRect(@Nullable Rectangle2D rect) {
        this.rect = rect;
        invalidate();
    }
}
