/*
 * Draws the grid overlay by running a shader over a quad. The shader is fed the layer's range and
 * angle uniform blocks, their element counts and the current bounds. collectResources has to run
 * before draw, because it builds the program, binds the "color" output to location 0 and attaches
 * both uniform blocks to the program.
 */
package no.torteno.prombe.lsss.angle;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.Resources;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.gl.ShaderProgram;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.render.scene.OrthoCamera;
import no.torteno.tools.math.geometry.Vector3;

final class GridRenderer
extends SceneNode {
    private final GridLayer layer;
    private final ShaderProgram shader = new ShaderProgram();

    GridRenderer(GridLayer layer) {
        this.layer = layer;
    }

    public void collectResources(GL2 gl, List<GlResource> shaderLibs) {
        String vs = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String fs = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombeGrid.frag");
        this.shader.init(gl, shaderLibs, vs, fs);
        gl.glBindFragDataLocation(this.shader.getProgramId(), 0, "color");
        this.layer.getAngleBlock().init(gl, shaderLibs, this.shader);
        this.layer.getRangeBlock().init(gl, shaderLibs, this.shader);
    }

    private void applyUniforms(PingGeometry geometry, int nR, int nA, GridBounds bounds) {
        float ratio = geometry.getHalfWidth();
        this.shader.setUniform("xscale", ratio);
        this.shader.setUniform("xoffset", 0.0f);
        this.shader.setUniform("yscale", ratio);
        this.shader.setUniform("yoffset", -1.0f);
        // Counts are read from the blocks at draw time, so they follow the data last set by the
        // layer's updateBlocks.
        this.shader.setUniform("numRanges", nR);
        this.shader.setUniform("numAngles", nA);
        this.shader.setUniform("minRange", bounds.minRange());
        this.shader.setUniform("maxRange", bounds.maxRange());
        this.shader.setUniform("minTheta", bounds.minTheta());
        this.shader.setUniform("maxTheta", bounds.maxTheta());
        OrthoCamera screen = this.layer.getScreen().getProjection();
        // As in the blind-zone renderer, delta falls as the viewport gets taller; a height of 375
        // gives 0.2.
        float delta = 75.0f / screen.getHeight();
        this.shader.setUniform("delta", delta);
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(770, 771);
        PingGeometry geometry = this.layer.getGeometry();
        UniformBlock rangeBlock = this.layer.getRangeBlock();
        UniformBlock angleBlock = this.layer.getAngleBlock();
        // currentBounds is read once here, so the range and angle limits both come from the same
        // update.
        this.applyUniforms(geometry, rangeBlock.getSize(), angleBlock.getSize(), this.layer.getCurrentBounds());
        // Blocks are bound before the program is used and unbound in reverse order after the quad,
        // so no grid state stays bound for the next node.
        rangeBlock.bind(gl);
        angleBlock.bind(gl);
        this.shader.use(gl);
        QuadDrawer.drawQuad(gl, new Vector3(geometry.getRatio(), 1.0f, 1.0f));
        this.shader.unuse(gl);
        angleBlock.unbind(gl);
        rangeBlock.unbind(gl);
        gl.glDisable(GL.GL_BLEND);
    }
}
