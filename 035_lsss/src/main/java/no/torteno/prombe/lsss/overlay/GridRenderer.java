/*
 * Draws the grid as one alpha-blended shader quad. render compiles the shared ping vertex shader
 * with the grid fragment shader, binds fragment output 0 to the variable color, and initialises
 * both of GridOverlay's uniform blocks against that program. draw passes the plot scale, the block
 * sizes and the shown bounds as uniforms, and binds the blocks around the quad.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.Resources;
import no.torteno.tools.gl.UniformBlock;

/** Рендер сетки. */
class GridRenderer extends no.torteno.tools.gl.scene.Renderer {
    private final GridOverlay overlay;
    private final no.torteno.tools.gl.ShaderProgram shaderProgram =
            new no.torteno.tools.gl.ShaderProgram();

    GridRenderer(GridOverlay overlay) {
        this.overlay = overlay;
    }

    public void render(GL2 gl, List<no.torteno.tools.gl.GlResource> states) {
        final String shaderPath = "no/torteno/prombe/korona/resources/shaders/"; // NON-NLS

        String vert = Resources.readText(shaderPath + "prombePing.vert"); // NON-NLS
        String frag = Resources.readText(shaderPath + "prombeGrid.frag"); // NON-NLS
        shaderProgram.compile(gl, states, vert, frag);
        gl.glBindFragDataLocation(shaderProgram.getId(), 0, "color"); // NON-NLS

        // The blocks need the compiled program, so they are initialised after compile.
        overlay.getAngleBlock().init(gl, states, shaderProgram);
        overlay.getRangeBlock().init(gl, states, shaderProgram);
    }

    private void setUniforms(PlotScale scale, int rangeBlockSize, int angleBlockSize, GridBounds bounds) {
        float halfExtent = scale.getHalfExtent();

        shaderProgram.setFloat("xscale", halfExtent); // NON-NLS
        shaderProgram.setFloat("xoffset", 0.0f); // NON-NLS
        shaderProgram.setFloat("yscale", halfExtent); // NON-NLS
        shaderProgram.setFloat("yoffset", -1.0f); // NON-NLS
        // The tick counts come from the blocks' sizes at draw time. When there are no grid layers,
        // the blocks are empty and the bounds are zero.
        shaderProgram.setInt("numRanges", rangeBlockSize); // NON-NLS
        shaderProgram.setInt("numAngles", angleBlockSize); // NON-NLS
        shaderProgram.setFloat("minRange", bounds.minRange); // NON-NLS
        shaderProgram.setFloat("maxRange", bounds.maxRange); // NON-NLS
        shaderProgram.setFloat("minTheta", bounds.minTheta); // NON-NLS
        shaderProgram.setFloat("maxTheta", bounds.maxTheta); // NON-NLS

        no.torteno.tools.gl.scene.Canvas canvas = overlay.getHost().getCanvas();
        // As in BlindZoneRenderer, this is 75 pixels in projection units. For example, an extent
        // length of 3 on a canvas 300 pixels high gives 0.75.
        float blindZoneRadius = 75.0f
                * canvas.getProjection().extent.getLength()
                / canvas.getHeight();
        shaderProgram.setFloat("delta", blindZoneRadius);
    }

    protected void draw(GL2 gl) {
        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        PlotScale scale = overlay.getViewScale();

        UniformBlock rangeBlock = overlay.getRangeBlock();
        UniformBlock angleBlock = overlay.getAngleBlock();
        setUniforms(scale, rangeBlock.getSize(), angleBlock.getSize(), overlay.getBounds());

        // The blocks are bound before the program is bound and unbound after it, in reverse order.
        rangeBlock.bind(gl);
        angleBlock.bind(gl);

        shaderProgram.bind(gl);
        Quad.drawQuad(gl, new no.torteno.tools.math.geometry.Vector3(scale.getAspect(), Quad.unit, Quad.unit));
        shaderProgram.unbind(gl);

        angleBlock.unbind(gl);
        rangeBlock.unbind(gl);

        gl.glDisable(GL2.GL_BLEND);
    }
}
