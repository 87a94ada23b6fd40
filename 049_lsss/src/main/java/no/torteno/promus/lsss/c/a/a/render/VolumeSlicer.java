/*
 * Draws the volume texture as a stack of parallel polygons cut through a box given by eight
 * corners, with corners 0 and 6 taken as opposite ends. render maps the box onto the shader
 * through per-axis scale and offset uniforms, binds the volume and colormap textures, and blends
 * about 500 plane slices between the smallest and largest corner distance. Until corners are set,
 * nothing is drawn.
 */
package no.torteno.promus.lsss.c.a.a.render;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.Maxima;
import no.torteno.tools.Minima;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.shader.PlaneSlicer;
import no.torteno.tools.graphics.shader.VolumeShader;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Shader drawing the 3D grid texture as a stack of slices through its box.
 */
public final class VolumeSlicer extends VolumeShader {

    /**
     * Empty until setCorners; render returns at once while it has no entries.
     */
    private Vector3[] corners = new Vector3[0];

    /**
     * Constructs a new instance with the given shader source.
     *
     * @param vertFile the vertex shader
     * @param fragFile the fragment shader
     */
    public VolumeSlicer(String vertFile, String fragFile) {
        super(vertFile, fragFile);
    }

    /**
     * Keeps the caller's array itself; it must hold at least seven points, since render reads
     * indices 0 and 6.
     */
    public void setCorners(Vector3[] cornerPoints) {
        this.corners = cornerPoints;
    }

    protected void render(GL2 gl) {
        if (corners.length == 0) {
            return;
        }
        Vector3 dir = toModelSpace(new Vector3(0.0f, 0.0f, 1.0f));
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        // Create unit-cube from corners (texture coordinates)
        Vector3 size = corners[6].subtract(corners[0]);
        // Reciprocal extents, so an extent of 10 gives 0.1; these and the negated corner 0 go to
        // the shader as scale and offset per axis.
        Vector3 scale = new Vector3(1.0f / size.x, 1.0f / size.y, 1.0f / size.z);
        // Center of the box and slicing direction towards it
        Vector3 centroid = corners[0].add(corners[6].subtract(corners[0]).scale(0.5f));
        // The slicing normal runs from the box center towards the point toModelSpace returns for
        // +z.
        Vector3 normal = dir.subtract(centroid).normalize();
        float[] scalarDistances = computeDistances(corners, centroid, normal);
        float max = Maxima.maxRange(scalarDistances, 0, scalarDistances.length - 1);
        float min = Minima.minRange(scalarDistances, 0, scalarDistances.length - 1);
        // Setup shader-parameters
        setShaderUniforms(corners[0], scale);

        // Setup 3d-texture and colormap-texture
        bindTextures(gl);

        // render each slice
        float delta = (max - min) / 500;
        // Steps of a 500th of the span; if all distances are equal, delta is 0 and the loop body
        // never runs because min < max fails.
        for (float c0 = min; c0 < max; c0 += delta) {
            PlaneSlicer slicer = new PlaneSlicer(c0, corners, scalarDistances);

            List<Vector3> slices = slicer.slice();
            // Draw the slice polygon
            drawPolygon(slices, gl, Vector3.ORIGIN);
        }
        // Unbind textures and disable blending
        unbindTextures(gl);
        gl.glDisable(GL.GL_BLEND);
    }

    private void setShaderUniforms(Vector3 start, Vector3 scale) {
        program.setUniform("xscale", scale.x);
        program.setUniform("xoffset", -start.x);
        program.setUniform("yscale", scale.y);
        program.setUniform("yoffset", -start.y);
        program.setUniform("zscale", scale.z);
        program.setUniform("zoffset", -start.z);
        program.setUniform("nz", volumeTexture.getDepth());
        program.setUniform("texture3d", 0);
        program.setUniform("colormap", 1);
    }

    /**
     * Textures bind to units 0 and 1, matching the texture3d and colormap sampler uniforms set
     * just before.
     */
    private void bindTextures(GL2 gl) {
        volumeTexture.bind(gl, GL.GL_TEXTURE0);
        colormapTexture.bind(gl, GL.GL_TEXTURE1);
        program.use(gl);
    }

    /**
     * Unbinds in the reverse order of binding.
     */
    private void unbindTextures(GL2 gl) {
        colormapTexture.unbind(gl, GL.GL_TEXTURE1);
        volumeTexture.unbind(gl, GL.GL_TEXTURE0);
        program.unuse(gl);
    }

    protected void collectTextureUnits(GL2 gl, List<GlResource> textureUnits) {
        volumeTexture.collectUnits(gl, textureUnits);
        colormapTexture.collectUnits(gl, textureUnits);
    }

    protected void draw(GL2 gl) {
        if (hidden) {
            return;
        }

        // Saves and restores the current matrix around render.
        gl.glPushMatrix();
        render(gl);
        gl.glPopMatrix();
    }

}
