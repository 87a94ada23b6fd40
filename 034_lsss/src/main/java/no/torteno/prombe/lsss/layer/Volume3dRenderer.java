/*
 * Renders the ping volume in passes. Each pass draws the front texture-coordinate buffer with a
 * clipping depth one step further along world z, between the lowest and highest corner of the
 * bounds layer's box, and blends over the passes before it. collectResources builds a program with
 * a geometry stage and prepares the PingLayer's buffers and angle block. draw sets the uniforms,
 * binds three textures and four vertex buffers, loops over the depths and unbinds in reverse
 * order.
 */
package no.torteno.prombe.lsss.layer;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.visualizer.AngleUtil;
import no.torteno.tools.Resources;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.gl.ShaderProgram;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.texture.FloatTexture3D;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.range.FloatRangeBuilder;

final class Volume3dRenderer extends SceneNode {

    /**
     * Spacing between clipping depths, in the same units as world z, also passed to the shader as
     * planeDistance.
     */
    private static final float sliceStep = 0.1f;
    private final PingLayer source;
    private final ShaderProgram shader = new ShaderProgram();

    Volume3dRenderer(PingLayer source) {
        this.source = source;
        invalidate();
    }

    @Override
    public void collectResources(GL2 gl, List<GlResource> resources) {
        String vertexShaderSrc = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombe3d.vert");
        String geometryShaderSrc = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombe3d.geom");
        String fragmentShaderSrc = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombe3d.frag");
        shader.initWithGeometry(gl, resources, vertexShaderSrc, geometryShaderSrc, fragmentShaderSrc);

        gl.glBindFragDataLocation(shader.getProgramId(), 0, "color");
        // Geometry shader input type, output type and maximum output vertex count
        gl.glProgramParameteri(shader.getProgramId(), 36315, GL2.GL_TRIANGLES);
        gl.glProgramParameteri(shader.getProgramId(), 36316, GL2.GL_TRIANGLE_STRIP);
        gl.glProgramParameteri(shader.getProgramId(), 36314, 12);
        // The program is linked again because these parameters only take effect at link time.
        gl.glLinkProgram(shader.getProgramId());

        source.getFrontTexCoords().init(gl, resources);
        source.getBackTexCoords().init(gl, resources);
        source.getFrontVertices().init(gl, resources);
        source.getBackVertices().init(gl, resources);
        // The angle uniform block is attached to this program, so it comes after the relink.
        source.getAngleBlock().init(gl, resources, shader);
    }

    private FloatInterval computeRange(List<Vector3> origins) {
        FloatRangeBuilder stats = new FloatRangeBuilder();
        // Only the z of each corner after toWorld counts, which gives the depth span to sweep.
        origins.forEach(v -> stats.include(toWorld(v).getZ()));
        return stats.toInterval();
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        // With fewer than two segments nothing is bound or drawn.
        if (source.getSegmentCount() <= 1)
            return;
        FloatTexture3D texture = source.getSource().getVolume();

        setUniforms(texture.getWidth());

        // The texture units match the sampler uniforms: the volume goes on unit 0, the layer's
        // texture on unit 1 and the mask on unit 2.
        source.getSource().getMask().bind(gl, GL2.GL_TEXTURE2);
        source.getTexture().bind(gl, GL2.GL_TEXTURE1);
        source.getAngleBlock().bind(gl);
        texture.bind(gl, GL2.GL_TEXTURE0);
        source.getFrontTexCoords().bind(gl);
        source.getBackTexCoords().bindToUnit(gl, GL2.GL_TEXTURE1);
        source.getFrontVertices().bindToUnit(gl, GL2.GL_TEXTURE0);
        source.getBackVertices().bindToUnit(gl, GL2.GL_TEXTURE2);

        FloatInterval range = computeRange(source.getBoundsLayer().getCorners());

        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        shader.use(gl);

        // Example: a span from 0 to 1 gives ten passes, from 0 up to about 0.9, while an empty or
        // inverted span draws none.
        for (float depth = range.lo; depth < range.hi; depth += sliceStep) {
            shader.setUniform(gl, "fClippingDepth", depth);
            // Each pass draws 4 elements from the front texture-coordinate buffer using the new
            // clipping depth.
            source.getFrontTexCoords().draw(gl, 4);
        }

        shader.unuse(gl);
        gl.glDisable(GL2.GL_BLEND);
        // Unbinding mirrors the bind order in reverse.
        source.getBackVertices().unbindFromUnit(gl, GL2.GL_TEXTURE2);
        source.getFrontVertices().unbindFromUnit(gl, GL2.GL_TEXTURE0);
        source.getBackTexCoords().unbindFromUnit(gl, GL2.GL_TEXTURE1);
        source.getFrontTexCoords().unbind(gl);
        texture.unbind(gl, GL2.GL_TEXTURE0);
        source.getAngleBlock().unbind(gl);
        source.getTexture().unbind(gl, GL2.GL_TEXTURE1);
        source.getSource().getMask().unbind(gl, GL2.GL_TEXTURE2);
    }

    private void setUniforms(int numSamples) {
        //Shader uniforms
        shader.setUniform("texture3d", 0);
        shader.setUniform("colormap", 1);
        shader.setUniform("mask", 2);
        // The sample count comes from the volume texture's width.
        shader.setUniform("numSamples", numSamples);
        shader.setUniform("maxRange", source.getMaxExtent());
        shader.setUniform("maxXDim", source.getMaxWidth());
        shader.setUniform("maxYDim", source.getMaxHeight());
        shader.setUniform("planeDistance", sliceStep);
        shader.setUniform("minTheta", AngleUtil.toSignedRadians(source.getAngleIndex().getStartAngle()));
        shader.setUniform("maxTheta", AngleUtil.toSignedRadians(source.getAngleIndex().getLastAngle()));
        shader.setUniform("numAngles", source.getAngleIndex().getAngles().size());
        shader.setUniform("colormapLowerCutoff", source.getScale());
    }
}
