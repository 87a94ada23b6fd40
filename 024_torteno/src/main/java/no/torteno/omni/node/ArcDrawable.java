/*
 * Builds a unit-radius fan over an angle range as a GL quad strip and caches it in a display list.
 * setArc marks the list for rebuild only when the segment count or an angle actually changes. The
 * texture coordinates let a 2D data texture be laid over the fan: one axis runs from the center to
 * the rim, the other along the angle.
 */
package no.torteno.omni.node;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.jogl.DisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.JoglDrawable;

public final class ArcDrawable implements JoglDrawable {

    private final DisplayList arcList;
    private int segments;
    private double startAngle;
    private double endAngle;

    public ArcDrawable() {
        arcList = new DisplayList(this::drawArc);
    }

    public void initDisplayList(GL2 gl, List<JoglDisposable> disposables) {
        arcList.init(gl, disposables);
    }

    /**
     * Exact comparison avoids recompiling the display list on every frame; the fields start at 0,
     * so the first call with a nonzero value triggers a build.
     */
    public void setArc(int segments, double startAngle, double endAngle) {
        if (this.segments != segments
                || this.startAngle != startAngle
                || this.endAngle != endAngle) {
            this.segments = segments;
            this.startAngle = startAngle;
            this.endAngle = endAngle;
            arcList.triggerUpdate();
        }
    }

    /**
     * Each of the segments+1 steps pairs the center vertex (s = 0) with a rim vertex (s = 1), and
     * t runs from 0 to 1 along the angle. For example, 4 segments over 0 to 90 degrees place rim
     * vertices every 22.5 degrees.
     */
    private void drawArc(GL2 gl) {
        double start = Math.toRadians(startAngle);
        double end = Math.toRadians(endAngle);
        double delta = end - start;
        gl.glBegin(GL2.GL_QUAD_STRIP);
        for (int i = 0; i <= segments; i++) {
            float u = i / (float) segments;
            double theta = start + u * delta;
            float x = (float) Math.cos(theta);
            float y = (float) Math.sin(theta);
            gl.glTexCoord2f(0, u);
            gl.glVertex2f(0, 0);
            gl.glTexCoord2f(1, u);
            gl.glVertex2f(x, y);
        }
        gl.glEnd();
    }

    @Override
    public void draw(GL2 gl) {
        arcList.draw(gl);
    }
}
