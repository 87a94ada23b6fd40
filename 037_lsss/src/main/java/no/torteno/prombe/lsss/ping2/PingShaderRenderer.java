/*
 * Draws the loaded ping volume as a stack of blended slices through a program built from vertex,
 * geometry and fragment shaders. init builds and links the program and flags every GPU resource
 * held by the shared PingView as dirty. render binds the volume, clip-bounds and mask textures,
 * the angle block and four vertex buffers, then draws the front slice geometry once per clipping
 * depth. The depths span the view-space z of the fit box corners, spaced by the same step the
 * shader receives as planeDistance. All geometry and data are read from the PingView, which owns
 * them.
 */
package no.torteno.prombe.lsss.ping2;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.List;
import java.util.logging.Level;

import no.torteno.prombe.lsss.dialog.ValueConversions;
import no.torteno.tools.Resources;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.gl.render.ShaderProgram;
import no.torteno.tools.gl.texture.FloatTexture3D;
import no.torteno.tools.range.Range;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the ping volume in 3D. The front coordinate triangles are drawn
 * once per clipping depth step, while the shaders sample the volume texture,
 * the colormap and the mask.
 */
class PingShaderRenderer extends Renderer {
    
    /**
     * Spacing between clipping depths in view-space z. This one constant keeps the render loop
     * step and the planeDistance uniform equal.
     */
    private static final float STEP = 0.1f;
    
    private final PingView state;
    /**
     * Null until init runs. render and setUniforms return early while it is null.
     */
    @Nullable
    private ShaderProgram program;
    
    PingShaderRenderer(PingView state) {
        this.state = state;
        register();
    }

    @Override
    public void init(GL2 gl) {
        super.init(gl);
        
        program = new ShaderProgram(gl);
        // GL applies output locations at the next link, so this must come before glLinkProgram
        // below. It maps the fragment output color to draw buffer 0.
        gl.glBindFragDataLocation(program.getProgramId(), 0, "color");
        String vs = Resources.readText(
                "no/torteno/prombe/korona/resources/shaders/prombe3d.vert");
        String gs = Resources.readText(
                "no/torteno/prombe/korona/resources/shaders/prombe3d.geom");
        String fs = Resources.readText(
                "no/torteno/prombe/korona/resources/shaders/prombe3d.frag");
        // A ParseException is only logged. init then goes on to set the parameters and link, and
        // program stays non-null.
        try {
            program.compile(gl, vs, gs, fs);
        }
        catch (ParseException ex) {
            no.torteno.tools.logging.Loggers.LOGGER.log(Level.WARNING, "Error parsing shader code. ", ex);
        }
        // geometry shader input type, output type and maximum number of output vertices
        gl.glProgramParameteri(program.getProgramId(), 36315, 4);
        gl.glProgramParameteri(program.getProgramId(), 36316, GL.GL_TRIANGLE_STRIP);
        gl.glProgramParameteri(program.getProgramId(), 36314, 12);
        // Linking comes after the geometry-shader parameters so they take effect in the linked
        // program.
        gl.glLinkProgram(program.getProgramId());
        
        // Flags every buffer, texture and block that render binds, so all of them count as stale
        // whenever the program is built again.
        state.getFrontCoords().setDirty(true);
        state.getBackCoords().setDirty(true);
        state.getFrontTexCoords().setDirty(true);
        state.getBackTexCoords().setDirty(true);
        state.getVolume().getVolumeTexture().setDirty(true);
        state.getVolume().getMaskTexture().setDirty(true);
        state.getAngleBlock().setDirty(true);
        state.getClipBounds().setDirty(true);
    }
    
    /**
     * Collects the view-space z of each point into one range, which render then sweeps with
     * clipping depths.
     */
    private Range boundsOf(List<no.torteno.tools.math.geometry.Vector3> vertices) {
        no.torteno.tools.range.RangeBuilder verticalRange = new no.torteno.tools.range.RangeBuilder();
        vertices.forEach(v -> verticalRange.include(toViewSpace(v).z));
        return verticalRange.build();
    }

    @Override
    protected void render(GL2 gl) {
        // Nothing is drawn before init builds a program, or while the series has fewer than two
        // samples. buildGeometry only emits slice geometry for consecutive pairs.
        if (program == null) {
            return;
        }
        if (state.getSliceCount() <= 1) {
            return;
        }

        // The depth of the volume texture is passed to the shader as numSamples.
        FloatTexture3D volumeTex = state.getVolume().getVolumeTexture();
        setUniforms(volumeTex.getDepth());
        // Unit numbers here match the sampler uniforms set in setUniforms: volume on 0
        // (texture3d), clip bounds on 1 (colormap) and mask on 2 (mask).
        state.getVolume().getMaskTexture().bind(gl, GL.GL_TEXTURE2);
        state.getClipBounds().bind(gl, GL.GL_TEXTURE1);
        state.getAngleBlock().bind(gl, program);
        volumeTex.bind(gl, GL.GL_TEXTURE0);
        
        // Back coordinates and both texture-coordinate sets are bound as texture-coordinate arrays
        // on units 1, 0 and 2 beside the front positions. Each front vertex of a slice therefore
        // arrives with the matching vertex of the preceding slice.
        state.getFrontCoords().bind(gl);
        state.getBackCoords().bindTexCoords(gl, GL.GL_TEXTURE1);
        state.getFrontTexCoords().bindTexCoords(gl, GL.GL_TEXTURE0);
        state.getBackTexCoords().bindTexCoords(gl, GL.GL_TEXTURE2);

        Range range = boundsOf(state.getPingTarget().getFitPoints());

        // Standard alpha blending composites each depth pass over the earlier ones. Blending is
        // switched off again after the loop.
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

        program.bind(gl);
        // One draw of the front geometry per depth, each with a new fClippingDepth. A z range of
        // -2 to 2 with STEP 0.1 gives about 40 passes, and if max is not above min nothing is
        // drawn.
        for (float z = range.min; z < range.max; z += STEP) {
            program.applyUniform(gl, "fClippingDepth", z);
            state.getFrontCoords().draw(gl, 4);
        }
        program.unbind(gl);
        
        gl.glDisable(GL.GL_BLEND);
        
        // Unbinding runs in the reverse order of binding and uses the same texture units.
        state.getBackTexCoords().unbindTexCoords(gl, GL.GL_TEXTURE2);
        state.getFrontTexCoords().unbindTexCoords(gl, GL.GL_TEXTURE0);
        state.getBackCoords().unbindTexCoords(gl, GL.GL_TEXTURE1);
        state.getFrontCoords().unbind(gl);
        volumeTex.unbind(gl, GL.GL_TEXTURE0);
        state.getAngleBlock().unbind(gl);
        state.getClipBounds().unbind(gl, GL.GL_TEXTURE1);
        state.getVolume().getMaskTexture().unbind(gl, GL.GL_TEXTURE2);
    }
    
    /**
     * Sets the sampler units, the extent limits from PingView, the wrapped minimum and maximum
     * beam angles, the angle count and the colormap cutoff. samples is the depth of the volume
     * texture.
     */
    private void setUniforms(int samples) {
        if (this.program == null) {
            return;
        }
        this.program.setUniform("texture3d", 0);
        this.program.setUniform("colormap", 1);
        this.program.setUniform("mask", 2);
        
        this.program.setUniform("numSamples", samples);
        this.program.setUniform("maxRange", state.getMaxRange());
        this.program.setUniform("maxXDim", state.getMaxXDim());
        this.program.setUniform("maxYDim", state.getMaxYDim());
        this.program.setUniform("planeDistance", STEP);

        this.program.setUniform("minTheta", (float)ValueConversions.wrapRadians(state.getPingMeta().getMinAngle()));
        this.program.setUniform("maxTheta", (float)ValueConversions.wrapRadians(state.getPingMeta().getMaxAngle()));
        this.program.setUniform("numAngles", state.getPingMeta().getAngles().size());

        this.program.setUniform("colormapLowerCutoff", state.getColormapLowerCutoff());
    }
    
    

}
