/*
 * Draws the AngleBlock data as one blended quad, with shader uniforms for a radius range, an angle
 * span and the sample and angle counts. collectResources compiles the shaders and attaches the
 * angle uniform block. Each draw pushes fresh uniforms from the current geometry and
 * configuration, binds the block's data, draws, and then unbinds in reverse order.
 */
package no.torteno.prombe.lsss.angle;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.visualizer.AngleUtil;
import no.torteno.tools.Resources;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.gl.ShaderProgram;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.texture.IntTexture1D;
import no.torteno.tools.texture.ByteTexture2D;
import no.torteno.tools.math.geometry.Vector3;

final class AngleRenderer extends SceneNode {

    private final AngleBlock block;
    private final ShaderProgram shader = new ShaderProgram();

    /*
     * package
     */ AngleRenderer(AngleBlock block) {
        this.block = block;
    }

    @Override
    public void collectResources(GL2 gl, List<GlResource> resources) {
        String vertexShaderSrc = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String fragmentShaderSrc = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombePing.frag");
        shader.init(gl, resources, vertexShaderSrc, fragmentShaderSrc);

        gl.glBindFragDataLocation(shader.getProgramId(), 0, "color");

        // The angle uniform block is attached to this program, so this must follow shader.init.
        block.getAngleState().init(gl, resources, shader);
    }

    private void applyUniforms(PingGeometry geometry) {
        // The radius runs from 0 to the full geometry width, and both axes share the half-width as
        // their scale; the yoffset of -1 shifts the origin down.
        float maxRange = geometry.getWidth();
        float scaleRatio = geometry.getHalfWidth();
        shader.setUniform("xscale", scaleRatio);
        shader.setUniform("xoffset", 0.0f);
        shader.setUniform("yscale", scaleRatio);
        shader.setUniform("yoffset", -1.0f);
        shader.setUniform("minR", 0.0f);
        shader.setUniform("maxR", maxRange);
        shader.setUniform("minTheta", AngleUtil.toSignedRadians(block.getConfig().getStartAngle()));
        shader.setUniform("maxTheta", AngleUtil.toSignedRadians(block.getConfig().getLastAngle()));
        shader.setUniform("numAngles", block.getConfig().getAngles().size());
        shader.setUniform("numSamples", geometry.getSampleCount());
        // The sampler units must match the binds in draw: the byte texture goes on unit 0 and the
        // palette on unit 1.
        shader.setUniform("texture2d", 0);
        shader.setUniform("colormap", 1);
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        PingGeometry geometry = block.getGeometry();
        ByteTexture2D colorMap = block.getColormap();
        IntTexture1D mask = block.getMask();
        UniformBlock angleState = block.getAngleState();

        // Uniforms are rebuilt every frame, so a change to the geometry or the configuration needs
        // no separate upload.
        applyUniforms(geometry);

        gl.glEnable(GL2.GL_BLEND); //Enable alpha
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

        angleState.bind(gl);
        colorMap.bind(gl, GL2.GL_TEXTURE0);
        mask.bind(gl, GL2.GL_TEXTURE1);
        shader.use(gl);
        // Only x is stretched, by the geometry's ratio.
        Vector3 scale = new Vector3(geometry.getRatio(), 1, 1);
        QuadDrawer.drawQuad(gl, scale);
        // Unbinding runs in reverse of binding, and blending is switched off afterwards so later
        // nodes are not drawn with this blend state.
        shader.unuse(gl);
        mask.unbind(gl, GL2.GL_TEXTURE1);
        colorMap.unbind(gl, GL2.GL_TEXTURE0);
        angleState.unbind(gl);

        gl.glDisable(GL2.GL_BLEND); //Disable alpha
    }
}
