/*
 * Renders a 3D volume texture as stacked translucent slices through a box given by its corners. On
 * each draw that is not hidden, it finds the view direction and measures a depth for each corner
 * along it. It then cuts the box into about 500 planes between the smallest and largest depth,
 * builds each one with SliceBuilder, and draws it with alpha blending. Shader uniforms map
 * positions between corners 0 and 6 into texture space, and the volume and colormap textures sit
 * on units 0 and 1 during the pass. setCorners must be called before anything is drawn.
 */
package no.torteno.promus.lsss.morphology;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;

import no.torteno.tools.ArrayMax;
import no.torteno.tools.ArrayMin;
import no.torteno.tools.graphics.scene.AbstractVolumeRenderer;
import no.torteno.tools.graphics.scene.SliceBuilder;
import no.torteno.tools.math.geometry.Position;

public class VolumeRenderer extends AbstractVolumeRenderer {
    // 8 corners of the volume box.
    private Position[] corners;
    
    public VolumeRenderer(String textureTag, String colormapTag) {
        super(textureTag, colormapTag);
    }
    
    public void setCorners(Position[] corners) {
        this.corners = corners;
    }
    
    @Override
    protected void drawSlices(final GL2 gl) {
        // Nothing is drawn until setCorners has supplied the corners.
        if (corners == null) {
            return;
        }
        
        // The shader is created lazily on the first draw, when a GL context is at hand.
        if (shader == null) {
            initShader(gl);
        }

        final Position rayDirection = transformDirection(new Position(0f, 0f, 1f));

        // Blending functions
        gl.glEnable(GL.GL_BLEND);
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

        // Corners 0 and 6 are used as opposite ends of the box; a zero extent on any axis makes
        // that axis's scale infinite.
        final Position fullRange = corners[6]
                .subtract(corners[0]);
        final Position scaling = new Position(
                1 / fullRange.x,
                1 / fullRange.y,
                1 / fullRange.z);

        final Position zeroPoint = corners[0]
                .add(corners[6]
                    .subtract(corners[0]).scale(0.5f));
        final Position zStart = rayDirection.subtract(zeroPoint)
                .normalize();

        final float[] zRange = computeDepths(corners, zeroPoint,
                zStart);
        final float xMax = ArrayMax.max(zRange, 0, zRange.length - 1);
        final float xMin = ArrayMin.min(zRange, 0, zRange.length - 1);

        setShaderUniforms(corners[0], scaling);
        enableTextures(gl);

        // For example, xMin 0 and xMax 10 give dz = 0.02. If both depths are equal, the loop does
        // not run at all.
        final int nSlices = 500;
        final float dz = (xMax - xMin) / nSlices;
        float p = xMin;

        while (p < xMax) {
            drawSlice(new SliceBuilder(p, corners, zRange).build(), gl, Position.ORIGIN);
            p += dz;
        }

        disableTextures(gl);

        // Clean up.
        gl.glDisable(GL.GL_BLEND);
    }
    
    /**
     * With the offset set to the negated corner 0 and the scale to the reciprocal extent, (x +
     * xoffset) * xscale is 0 at corner 0 and 1 at corner 6.
     */
    private void setShaderUniforms(Position corner0, Position usegStride) {
        if (shader == null) {
            return;
        }
        
        // Translating and scaling for the shader.
        shader.setUniform("xscale", usegStride.x);
        shader.setUniform("xoffset", -corner0.x);
        shader.setUniform("yscale", usegStride.y);
        shader.setUniform("yoffset", -corner0.y);
        shader.setUniform("zscale", usegStride.z);
        shader.setUniform("zoffset", -corner0.z);
        // Texture information.
        shader.setUniform("nz", volumeTexture.getDepth());
        // These sampler indices match the texture units bound in enableTextures: the volume on
        // unit 0 and the colormap on unit 1.
        shader.setUniform("texture3d", 0);
        shader.setUniform("colormap", 1);
    }
    
    private void enableTextures(final GL2 gl) {
        volumeTexture.bind(gl, GL.GL_TEXTURE0);
        colormapTexture.bind(gl, GL.GL_TEXTURE1);
        if (shader != null) {
            shader.enable(gl);
        }
    }    
    
    private void disableTextures(final GL2 gl) {
        // Unbinds in the reverse order of enableTextures.
        colormapTexture.unbind(gl, GL.GL_TEXTURE1);
        volumeTexture.unbind(gl, GL.GL_TEXTURE0);
        if (shader != null) {
            shader.disable(gl);
        }
    }
    
    @Override
    protected void prepare() {
        volumeTexture.setModified(true);
        colormapTexture.setModified(true);
    }

    @Override
    protected void draw(final GL2 gl) {
        if (hidden) {
            return;
        }

        // Pushing and popping the matrix keeps any transform changes confined to this draw.
        gl.glPushMatrix();
        drawSlices(gl);
        gl.glPopMatrix();        
    }
}
