/*
 * Scene node that draws a PolarGrid's occupied cells as wireframe boxes in one color. draw saves
 * polygon and line state, switches to line mode at width 1, and draws one box for each segment,
 * given as a corner and a size. It then restores the saved state so later nodes keep their own
 * modes.
 */
package no.torteno.promus.lsss.clipping;

import com.jogamp.opengl.GL2;

import java.awt.Color;

import no.torteno.tools.Pair;
import no.torteno.tools.graphics.GlUtil;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector3;

public final class OutlineRenderer extends SceneNode {

    private final Color color;
    private final PolarGrid geometry;

    public OutlineRenderer(Color color, PolarGrid geometry) {
        this.color = color;
        this.geometry = geometry;
    }

    @Override
    protected boolean update(GL2 gl) {
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        // Only the RGB components are used, and glColor3f sets alpha to 1.
        float[] rgb = color.getColorComponents(null);
        gl.glPushAttrib(GL2.GL_POLYGON_BIT | GL2.GL_LINE_BIT);
        gl.glColor3f(rgb[0], rgb[1], rgb[2]);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        gl.glLineWidth(1f);

        for (Pair<Vector3, Vector3> segment : geometry.getSegments()) {
            GlUtil.drawBox(gl, segment.first(), segment.second());
        }
        gl.glPopAttrib();
    }

}
