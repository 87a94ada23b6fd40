/*
 * Draws the outline of the ping fan with the same vertex shader as the ping image and a separate
 * outline fragment shader. initialize has to run first: until it creates the shader, draw does
 * nothing. If the shader source fails to parse, the error is logged and the shader object is still
 * kept. Each draw pushes the geometry and angle limits as uniforms, then renders one quad
 * stretched horizontally by the geometry's scale.
 */
package no.torteno.prombe.lsss.ping;

import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.logging.Level;

import no.torteno.prombe.lsss.dialog.ValueConversions;
import no.torteno.tools.Resources;
import no.torteno.tools.graphics.scene.Renderer;
import no.torteno.tools.graphics.scene.ShaderProgram;
import no.torteno.tools.graphics.scene.Viewport;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geom.Vector3;

import org.jetbrains.annotations.Nullable;

class PingOutlineRenderer extends Renderer {

    private final PingOutlineLayer layer;

    @Nullable
    private ShaderProgram shader;

    PingOutlineRenderer(PingOutlineLayer layer) {
        this.layer = layer;
    }

    @Override
    public void initialize(GL2 gl) {
        super.initialize(gl);
        shader = new ShaderProgram(gl);
        String vcode = Resources.loadText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String fcode = Resources.loadText("no/torteno/prombe/korona/resources/shaders/prombePingOutline.frag");
        try {
            shader.compile(gl, vcode, fcode);
        } catch (ParseException ex) {
            Log.LOGGER.log(Level.WARNING, "Error parsing shader code. ", ex);
        }
    }

    private void setUniforms(PingGeometry geometry) {
        if (shader == null) {
            return;
        }
        float range = geometry.getRangeLength();
        // Both axes use half the range length as their scale, and the y offset of -1 matches the
        // coordinate mapping in PingRenderer2.
        float scale = geometry.getHalfRange();
        shader.setUniform("xscale", scale);
        shader.setUniform("xoffset", 0.0f);
        shader.setUniform("yscale", scale);
        shader.setUniform("yoffset", -1.0f);
        shader.setUniform("minR", 0.0f);
        shader.setUniform("maxR", range);
        shader.setUniform("minTheta", (float) ValueConversions.wrapRadians(this.layer.getScan().getMinAngle()));
        shader.setUniform("maxTheta", (float) ValueConversions.wrapRadians(this.layer.getScan().getMaxAngle()));
        Viewport viewport = layer.getContext().getViewport();
        // delta is 75 times the world width per pixel, so it follows the zoom level. For example,
        // a view 4 units wide in an 800-pixel viewport gives 0.375.
        float delta = 75.0f * viewport.getWorldBounds().getHorizontal().getLength() / (float) viewport.getWidth();
        shader.setUniform("delta", delta);
    }

    @Override
    protected void draw(GL2 gl) {
        if (shader == null) {
            return;
        }
        PingGeometry geometry = layer.getFrame();
        setUniforms(geometry);
        shader.bind(gl);
        QuadDrawer.drawQuad(gl, new Vector3(geometry.getScale(), 1.0f, 1.0f));
        shader.unbind(gl);
    }

}
