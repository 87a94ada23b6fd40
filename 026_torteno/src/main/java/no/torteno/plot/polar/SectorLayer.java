/*
 * Draws a texture through a palette onto a unit fan covering the current sample's sector, scaled
 * to the sample's range and turned by its rotation. draw creates the display list and initializes
 * the renderer. drawSector updates the fan geometry for the sample's beam count and angles, then
 * draws it.
 */
package no.torteno.plot.polar;

import com.jogamp.opengl.GL2;

import no.torteno.profos.data.ping.AngularRange;
import no.torteno.profos.data.ping.PingSample;
import no.torteno.tools.gl.texture.Palette;
import no.torteno.tools.gl.texture.Texture;
import no.torteno.tools.gl.texture.TextureRenderer;

public class SectorLayer {
    private final SectorList sectors = new SectorList();
    private final TextureRenderer renderer;

    public SectorLayer(Texture<?> texture, Palette colors) {
        renderer = new TextureRenderer(texture, colors);
    }

    public void draw(GL2 gl) {
        sectors.create(gl);

        renderer.init(gl);
    }

    public void drawSector(GL2 gl, PolarPlot plot) {
        PingSample state = plot.getData();
        if (state == null)
            return;

        AngularRange axes = state.getSector();
        sectors.setSector(gl, state.getLayout().getBeamCount(), axes.getStart(), axes.getEnd());

        gl.glPushMatrix();

        // The x and y scale are equal, so applying it before or after the rotation gives the same
        // result.
        gl.glScalef(state.getRange(), state.getRange(), 1f);
        gl.glRotated(state.getRotation(), 0, 0, 1);

        renderer.draw(gl, sectors);

        gl.glPopMatrix();
    }
}
