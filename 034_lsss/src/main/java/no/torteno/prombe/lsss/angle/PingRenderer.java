/*
 * Draws the echogram by running a shader over a quad. The ping texture and colormap are bound to
 * two texture units and the angle block supplies the sector angles; the ping layer owns all three.
 * The renderer also maps points between world space and the ping's units using the half width and
 * a vertical shift of one. findIntersection uses that mapping to turn a ray into a point on the
 * ping plane.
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
import no.torteno.tools.texture.FloatTexture2D;
import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;

final class PingRenderer
extends SceneNode {
    private final PingLayer layer;
    private final ShaderProgram shader = new ShaderProgram();

    PingRenderer(PingLayer layer) {
        this.layer = layer;
    }

    public void collectResources(GL2 gl, List<GlResource> shaderLibs) {
        String vs = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String fs = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombePing.frag");
        this.shader.init(gl, shaderLibs, vs, fs);
        gl.glBindFragDataLocation(this.shader.getProgramId(), 0, "color");
        this.layer.getAngleBlock().init(gl, shaderLibs, this.shader);
    }

    private void applyUniforms(PingGeometry geometry) {
        // The radial range covers the full width, from 0 to the sample count times the sample
        // distance.
        float maxRange = geometry.getWidth();
        float ratio = geometry.getHalfWidth();
        this.shader.setUniform("xscale", ratio);
        this.shader.setUniform("xoffset", 0.0f);
        this.shader.setUniform("yscale", ratio);
        this.shader.setUniform("yoffset", -1.0f);
        this.shader.setUniform("minR", 0.0f);
        this.shader.setUniform("maxR", maxRange);
        this.shader.setUniform("minTheta", AngleUtil.toSignedRadians(this.layer.getConfig().getStartAngle()));
        this.shader.setUniform("maxTheta", AngleUtil.toSignedRadians(this.layer.getConfig().getLastAngle()));
        this.shader.setUniform("numAngles", this.layer.getConfig().getAngles().size());
        this.shader.setUniform("numSamples", geometry.getSampleCount());
        this.shader.setUniform("texture2d", 0);
        this.shader.setUniform("colormap", 1);
    }

    @Override
    protected boolean update(GL2 gl) {
        // Drawn in the draw pass.
        return false;
    }

    @Override
    protected void draw(GL2 gl) {
        // All inputs are fetched from the layer on every frame, so the renderer caches no data.
        PingGeometry geometry = this.layer.getGeometry();
        FloatTexture2D pingTexture = this.layer.getPingTexture();
        IntTexture1D colormapTexture = this.layer.getColormapTexture();
        UniformBlock angleBlock = this.layer.getAngleBlock();
        this.applyUniforms(geometry);
        angleBlock.bind(gl);
        pingTexture.bind(gl, 33984);
        colormapTexture.bind(gl, 33985);
        this.shader.use(gl);
        QuadDrawer.drawQuad(gl, new Vector3(geometry.getRatio(), 1.0f, 1.0f));
        this.shader.unuse(gl);
        // Resources are released in the reverse order of binding.
        colormapTexture.unbind(gl, 33985);
        pingTexture.unbind(gl, 33984);
        angleBlock.unbind(gl);
    }

    private Vector3 scaleToPing(Vector3 vScaled) {
        float maxXYZ = this.layer.getGeometry().getHalfWidth();
        // Moves quad coordinates into ping units: y is shifted down by one, then x and y are
        // scaled by the half width, with z unchanged. For example, a half width of 25 maps (0.4,
        // 1, 0) to (10, 0, 0).
        return vScaled.add(0.0f, -1.0f, 0.0f).scale(maxXYZ, maxXYZ, 1.0f);
    }

    @Override
    public Vector3 toWorld(Vector3 v) {
        float maxXYZ = this.layer.getGeometry().getHalfWidth();
        // This is the inverse of scaleToPing: x and y are divided by the half width and y is
        // shifted up by one, then the node's own world transform is applied.
        Vector3 vUnscaled = v.scale(1.0f / maxXYZ, 1.0f / maxXYZ, 1.0f).add(0.0f, 1.0f, 0.0f);
        return super.toWorld(vUnscaled);
    }

    /**
     * Applies the transform's inverse first when one is set, then the quad-to-ping mapping.
     */
    public Vector3 fromWorld(Vector3 vUnscaled) {
        float maxXYZ = this.layer.getGeometry().getHalfWidth();
        Vector3 v1 = super.toLocal(vUnscaled);
        return v1.add(0.0f, -1.0f, 0.0f).scale(maxXYZ, maxXYZ, 1.0f);
    }

    // Intersects the ray with the ping plane; (-1, -1, -1) when there is no hit
    Vector3 findIntersection(Ray ray) {
        Vector3 start = new Vector3(0.0f, 1.0f, 0.0f);
        Vector3 end = new Vector3(0.0f, 0.0f, 1.0f);
        Vector3 centerWorld = this.toWorld(this.scaleToPing(start));
        // Quad point (0, 1, 0) maps to the ping origin and (0, 1, 1) to one unit along z. The
        // plane therefore passes through the origin, with its normal along the transformed z axis,
        // so any node transform tilts the plane with it.
        Vector3 directionWorld = this.toWorld(this.scaleToPing(start.add(end))).subtract(centerWorld).normalize();
        Vector3 pickPoint = ray.intersectPlane(centerWorld, directionWorld);
        if (pickPoint != null) {
            return this.fromWorld(pickPoint);
        }
        return new Vector3(-1.0f, -1.0f, -1.0f);
    }
}
