/*
 * Draws the ping image as a quad shaded from the sample texture, the colormap texture and the
 * angle uniform block, all owned by PingLayer. It also converts between this renderer's frame and
 * ping space: x and y are divided by half the range length, y is shifted up by 1, and the result
 * chains through any parent renderer. PingTool uses intersect to turn a viewport ray into a point
 * in this frame, for hover, selection and cursor tracking.
 */
package no.torteno.prombe.lsss.ping;

import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.logging.Level;

import no.torteno.prombe.lsss.dialog.ValueConversions;
import no.torteno.tools.Resources;
import no.torteno.tools.graphics.UniformBlock;
import no.torteno.tools.graphics.scene.Renderer;
import no.torteno.tools.graphics.scene.ShaderProgram;
import no.torteno.tools.graphics.texture.ColormapTexture;
import no.torteno.tools.graphics.texture.DataTexture;
import no.torteno.tools.logging.Log;
import no.torteno.tools.math.geom.Ray;
import no.torteno.tools.math.geom.Vector3;

import org.jetbrains.annotations.Nullable;

class PingRenderer2 extends Renderer {

    private final PingLayer layer;

    @Nullable
    private ShaderProgram shader;

    PingRenderer2(PingLayer layer) {
        this.layer = layer;
    }

    @Override
    public void initialize(GL2 gl) {
        super.initialize(gl);
        shader = new ShaderProgram(gl);
        // Binds the output name before compiling, because an OpenGL fragment-data location binding
        // only takes effect when the program is linked.
        gl.glBindFragDataLocation(shader.getId(), 0, "color");
        String vcode = Resources.loadText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
        String fcode = Resources.loadText("no/torteno/prombe/korona/resources/shaders/prombePing.frag");
        try {
            shader.compile(gl, vcode, fcode);
        } catch (ParseException ex) {
            Log.LOGGER.log(Level.WARNING, "Error parsing shader code. ", ex);
        }
        layer.getColorTexture().setEnabled(true);
        layer.getTextureUnit().setEnabled(true);
        layer.getAngleBlock().setEnabled(true);
    }

    private void setUniforms(PingGeometry geometry) {
        if (shader == null) {
            return;
        }
        float range = geometry.getRangeLength();
        float scale = geometry.getHalfRange();
        shader.setUniform("xscale", scale);
        shader.setUniform("xoffset", 0.0f);
        shader.setUniform("yscale", scale);
        shader.setUniform("yoffset", -1.0f);
        shader.setUniform("minR", 0.0f);
        shader.setUniform("maxR", range);
        shader.setUniform("minTheta", (float) ValueConversions.wrapRadians(this.layer.getScan().getMinAngle()));
        shader.setUniform("maxTheta", (float) ValueConversions.wrapRadians(this.layer.getScan().getMaxAngle()));
        shader.setUniformInt("numAngles", this.layer.getScan().getAngles().size());
        shader.setUniformInt("numSamples", geometry.getSampleCount());
        // These sampler unit numbers have to agree with the texture units that draw binds the
        // sample and colormap textures to.
        shader.setUniformInt("texture2d", 0);
        shader.setUniformInt("colormap", 1);
    }

    @Override
    protected void draw(GL2 gl) {
        if (shader == null) {
            return;
        }
        PingGeometry geometry = layer.getFrame();
        DataTexture ct = layer.getColorTexture();
        ColormapTexture st = layer.getTextureUnit();
        UniformBlock ab = layer.getAngleBlock();
        setUniforms(geometry);
        // Binds in the order block, textures, shader, and unbinds in reverse once the quad is
        // drawn.
        ab.bind(gl, shader);
        ct.bind(gl, 33984);
        st.bind(gl, 33985);
        shader.bind(gl);
        QuadDrawer.drawQuad(gl, new Vector3(geometry.getScale(), 1.0f, 1.0f));
        shader.unbind(gl);
        st.unbind(gl, 33985);
        ct.unbind(gl, 33984);
        ab.unbind(gl);
    }

    private Vector3 scaleToScreen(Vector3 p) {
        float scale = layer.getFrame().getHalfRange();
        return p.translate(0.0f, -1.0f, 0.0f).scale(scale, scale, 1.0f);
    }

    @Override
    public Vector3 toPing(Vector3 p) {
        float scale = layer.getFrame().getHalfRange();
        p = p.scale(1.0f / scale, 1.0f / scale, 1.0f).translate(0.0f, 1.0f, 0.0f);
        return this.getParent() != null ? this.getParent().toPing(p) : p;
    }

    public Vector3 fromPing(Vector3 p) {
        float scale = layer.getFrame().getHalfRange();
        p = p.translate(0.0f, -1.0f, 0.0f).scale(scale, scale, 1.0f);
        return this.getParent() != null ? this.getParent().fromPing(p) : p;
    }

    /**
     * The plane passes through the mapped origin of this frame and is normal to the mapped z axis,
     * so the ray is cut at the z = 0 plane of the drawn ping. When there is no hit, the method
     * returns (-1, -1, -1) instead of null.
     */
    Vector3 intersect(Ray ray) {
        Vector3 mpos;
        Vector3 zero = new Vector3(0.0f, 1.0f, 0.0f);
        Vector3 x = new Vector3(0.0f, 0.0f, 1.0f);
        Vector3 p0 = this.toPing(this.scaleToScreen(zero));
        Vector3 p1r = ray.intersectPlane(p0, this.toPing(this.scaleToScreen(zero.add(x))).subtract(p0).normalize());
        if (p1r != null) {
            mpos = this.fromPing(p1r);
        } else {
            mpos = new Vector3(-1.0f, -1.0f, -1.0f);
        }
        return mpos;
    }

}
