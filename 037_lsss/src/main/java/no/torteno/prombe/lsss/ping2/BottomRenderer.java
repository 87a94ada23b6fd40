/*
 * Draws the bottom layer's triangle strip each frame, lighting it with fixed default and highlight
 * colours plus the layer's current colour. The vertices are uploaded and released around each
 * draw, so a rebuilt strip shows on the next frame.
 */
package no.torteno.prombe.lsss.ping2;

import com.jogamp.opengl.GL2;

import no.torteno.tools.graphics.GLUtils;
import no.torteno.tools.graphics.VertexStrip;
import no.torteno.tools.graphics.canvas.Renderable;

class BottomRenderer extends Renderable {

    private static final float[] defaultColor = new float[]{0.8f, 0.8f, 0.8f, 1.0f};
    private static final float[] highlightColor = new float[]{0.9f, 0.9f, 0.4f, 1.0f};
    private final BottomLayer layer;

    BottomRenderer(BottomLayer layer) {
        this.layer = layer;
    }

    @Override
    protected void draw(GL2 gl2) {
        float[] color = layer.updateVisibility();
        VertexStrip lines = layer.getLines();

        GLUtils.enableLight(gl2, defaultColor, color, highlightColor);
        lines.upload(gl2);
        lines.draw(gl2, GL2.GL_TRIANGLE_STRIP);
        lines.release(gl2);
        GLUtils.disableLight(gl2);
    }

}
