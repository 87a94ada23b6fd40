/*
 * Draws every school box from the layer as a wireframe, unselected boxes in light cyan and then
 * selected boxes in red. Both passes sit inside one saved polygon and line attribute block, so
 * line polygon mode is restored afterwards.
 */
package no.torteno.prombe.lsss.ping2;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.nio.FloatBuffer;

import no.torteno.prombe.lsss.config.PrombeColors;
import no.torteno.tools.graphics.GLUtils;
import no.torteno.tools.graphics.canvas.Renderable;

class SchoolBoxRenderer extends Renderable {

    private final SchoolBoxesLayer layer;

    SchoolBoxRenderer(SchoolBoxesLayer layer) {
        this.layer = layer;
    }

    @Override
    protected void draw(GL2 gl2) {
        gl2.glPushAttrib(GL2.GL_POLYGON_BIT | GL2.GL_LINE_BIT);
        gl2.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
        gl2.glColor3fv(FloatBuffer.wrap(PrombeColors.LIGHT_CYAN.getColorComponents(null)));
        layer.updateVisibility().forEach(box -> GLUtils.drawBox(gl2, box));
        // getColorComponents(null) allocates a new RGB array of three floats, the length
        // glColor3fv reads.
        gl2.glColor3fv(FloatBuffer.wrap(Color.RED.getColorComponents(null)));
        layer.getSelectedBoxes().forEach(box -> GLUtils.drawBox(gl2, box));
        gl2.glPopAttrib();
    }

}
