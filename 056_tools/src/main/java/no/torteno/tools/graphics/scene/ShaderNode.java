/*
 * Gives a slice-based volume renderer the uniforms and mask texture its program needs, then scales
 * the base class's drawing by maxRange. The attach overloads swap in the data, the colour table
 * and the mask. The setters store values that drawContent sends as uniforms at each draw, so a
 * change reaches the program only on the next pass. afterShaderLoad points the mask sampler at
 * unit 2 once per program load, and drawContent binds the mask to that same unit.
 */
package no.torteno.tools.graphics.scene;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.tools.gl.shader.VolumeSliceView;
import no.torteno.tools.texture.ByteTexture3D;
import no.torteno.tools.texture.FloatTexture3D;
import no.torteno.tools.texture.IntTexture1D;

/**
 * A volume of polar data drawn by a GLSL program through view-aligned slices (the tool library's
 * {@link VolumeSliceView}), in a cube of half-size maxRange around the node's origin. The program gets the data
 * volume (uniform "data", unit 0), the colour table ("colormap", unit 1) and the mask volume ("mask", unit 2), the
 * data's sample count ("samples") and packed width ("paddedSamples"), "maxRange", "threshold" and the angular bounds
 * "lowerEdge", "upperEdge", "lowerSectorEdge", "upperSectorEdge" (radians). A max range of 0 or less draws nothing.
 */
public class ShaderNode extends VolumeSliceView {
    /**
     * Starts as a fresh texture, so drawContent always has a mask to bind, even before attach is
     * called.
     */
    private ByteTexture3D mask = new ByteTexture3D();
    private float maxRange;
    private float threshold;
    /**
     * Held in setBounds order: lowerEdge, upperEdge, lowerSectorEdge, upperSectorEdge.
     */
    private final float[] bounds = new float[4];
    private boolean interacting;

    public ShaderNode(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void attach(FloatTexture3D data) {
        setVolumeTexture(data);
    }

    public void attach(IntTexture1D colors) {
        setColormapTexture(colors);
    }

    public void attach(ByteTexture3D mask) {
        this.mask = mask;
    }

    public void setMaxRange(float maxRange) {
        this.maxRange = maxRange;
        notifyChanged();
    }

    public void setBounds(float lowerEdge, float upperEdge, float lowerSectorEdge, float upperSectorEdge) {
        bounds[0] = lowerEdge;
        bounds[1] = upperEdge;
        bounds[2] = lowerSectorEdge;
        bounds[3] = upperSectorEdge;
        notifyChanged();
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
        notifyChanged();
    }

    public boolean isInteracting() {
        return interacting;
    }

    public void setInteracting(boolean interacting) {
        this.interacting = interacting;
    }

    @Override
    protected void afterShaderLoad() {
        super.afterShaderLoad();
        // The program can be null, as drawContent also checks; in that case the sampler is left
        // unset.
        if (shaderProgram != null) {
            shaderProgram.setUniform("mask", 2);
        }
    }

    @Override
    protected void drawContent(GL2 gl) {
        // A max range of 0 would shrink the cube to a point and a negative one would mirror it, so
        // nothing is drawn in either case.
        if (maxRange <= 0 || shaderProgram == null) {
            return;
        }
        shaderProgram.setUniform("samples", volumeTexture.getWidth());
        shaderProgram.setUniform("paddedSamples", volumeTexture.getPaddedWidth());
        shaderProgram.setUniform("maxRange", maxRange);
        shaderProgram.setUniform("threshold", threshold);
        shaderProgram.setUniform("lowerEdge", bounds[0]);
        shaderProgram.setUniform("upperEdge", bounds[1]);
        shaderProgram.setUniform("lowerSectorEdge", bounds[2]);
        shaderProgram.setUniform("upperSectorEdge", bounds[3]);
        mask.bind(gl, GL.GL_TEXTURE2);
        // Push and pop keep the maxRange scale to this node's drawing, so the base class's cube
        // comes out at half-size maxRange.
        gl.glPushMatrix();
        gl.glScalef(maxRange, maxRange, maxRange);
        super.drawContent(gl);
        gl.glPopMatrix();
        // Unbound only after the base drawing, which samples it.
        mask.unbind(gl, GL.GL_TEXTURE2);
    }
}
