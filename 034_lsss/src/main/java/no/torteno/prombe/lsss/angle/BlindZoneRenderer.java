/*
 * Draws the blind zone as a shaded sector on a quad. collectResources builds the shader program,
 * and each draw pass pushes fresh uniforms, then renders the quad with blending enabled. The
 * sector runs from radius 0 to the current blind-zone setting, between the configured start and
 * last angles. Nothing is cached between frames, so a change to any of these shows on the next
 * repaint.
 */
package no.torteno.prombe.lsss.angle;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.setup.PrombeTransducer;
import no.torteno.prombe.lsss.visualizer.AngleUtil;
import no.torteno.tools.Resources;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.ShaderProgram;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.render.scene.OrthoCamera;
import no.torteno.tools.math.geometry.Vector3;

final class BlindZoneRenderer extends SceneNode {
    private final BlindZoneLayer layer;
    private final PrombeTransducer transducerSettings;
    private final ShaderProgram shader = new ShaderProgram();

    BlindZoneRenderer(BlindZoneLayer layer) {
        this.layer = layer;
        // The settings object is looked up once at construction, but its blind-zone value is read
        // on every draw.
        this.transducerSettings = layer.getEngine().getTransducerSettings();
    }

    public void collectResources(GL2 gl, List<GlResource> shaderLibs) {
        String vs = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String fs = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombeBlindZone.frag");
        this.shader.build(gl, shaderLibs, vs, fs);
    }

    private void applyUniforms(PingGeometry geometry) {
        // The same half width is passed as both the x and the y scale, so the shader's two axes
        // stay equal.
        float ratio = geometry.getHalfWidth();
        this.shader.setUniform("xscale", ratio);
        this.shader.setUniform("xoffset", 0.0F);
        this.shader.setUniform("yscale", ratio);
        this.shader.setUniform("yoffset", -1.0F);
        this.shader.setUniform("minR", 0.0F);
        this.shader.setUniform("maxR", this.transducerSettings.blindZone.getFloat());
        this.shader.setUniform("minTheta", AngleUtil.toSignedRadians(this.layer.getConfig().getStartAngle()));
        this.shader.setUniform("maxTheta", AngleUtil.toSignedRadians(this.layer.getConfig().getLastAngle()));
        OrthoCamera screen = this.layer.getScreen().getProjection();
        // delta shrinks as the viewport gets taller; e.g. height 750 gives 0.1.
        float delta = 75.0F / screen.getHeight();
        this.shader.setUniform("delta", delta);
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        PingGeometry geom = this.layer.getGeometry();
        // Uniforms are recomputed on every draw from the layer's current geometry and sector grid.
        this.applyUniforms(geom);
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(770, 771);
        this.shader.use(gl);
        // The quad's x extent is stretched by the geometry ratio, while y keeps its -1..1 span.
        QuadDrawer.drawQuad(gl, new Vector3(geom.getRatio(), 1.0F, 1.0F));
        this.shader.unuse(gl);
        gl.glDisable(GL.GL_BLEND);
    }
}
