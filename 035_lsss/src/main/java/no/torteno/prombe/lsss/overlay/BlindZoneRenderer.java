/*
 * Draws the blind zone as one shader-filled quad over the plot. render compiles a program from the
 * shared ping vertex shader and the blind-zone fragment shader. draw then sets uniforms from the
 * current plot scale, the display settings and the beam layout, and draws the quad with alpha
 * blending, using the program that render compiled.
 */
package no.torteno.prombe.lsss.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.util.RenderUtils;
import no.torteno.tools.Resources;

/** Рендер зоны слепоты. */
class BlindZoneRenderer extends no.torteno.tools.gl.scene.Renderer {
    private final BlindZoneOverlay overlay;
    private final no.torteno.prombe.model.display.DisplaySettings settings;
    private final no.torteno.tools.gl.ShaderProgram shaderProgram =
            new no.torteno.tools.gl.ShaderProgram();

    BlindZoneRenderer(BlindZoneOverlay overlay) {
        this.overlay = overlay;
        // The settings object is captured once. Each draw reads the current range from this same
        // object.
        this.settings = overlay.getSession().getDisplaySettings();
    }

    public void render(GL2 gl, List<no.torteno.tools.gl.GlResource> states) {
        String shaderPath = "no/torteno/prombe/korona/resources/shaders/"; // NON-NLS
        String vert = Resources.readText(shaderPath + "prombePing.vert"); // NON-NLS
        String frag = Resources.readText(shaderPath + "prombeBlindZone.frag"); // NON-NLS
        shaderProgram.compile(gl, states, vert, frag);
    }

    private void setUniforms(PlotScale scale) {
        float maxRadius = scale.getHalfExtent();

        shaderProgram.setFloat("xscale", maxRadius);
        shaderProgram.setFloat("xoffset", 0.0f);
        shaderProgram.setFloat("yscale", maxRadius);
        // A y offset of -1 puts the origin at the bottom edge of the plot, the same -1 shift that
        // BottomOverlay.toScreen applies.
        shaderProgram.setFloat("yoffset", -1.0f);
        shaderProgram.setFloat("minR", 0.0f);
        shaderProgram.setFloat("maxR", settings.blindZoneRange.getValue());
        shaderProgram.setFloat("minTheta", RenderUtils.toTheta(overlay.getSettings().getMinAngle()));
        shaderProgram.setFloat("maxTheta", RenderUtils.toTheta(overlay.getSettings().getMaxAngle()));

        no.torteno.tools.gl.scene.Canvas canvas = overlay.getHost().getCanvas();
        // This is 75 pixels converted to projection units. With a projection extent length of 2 on
        // a canvas 600 pixels high, delta is 75 * 2 / 600 = 0.25.
        float blindZoneRadius = 75.0f
                * canvas.getProjection().extent.getLength()
                / canvas.getHeight();
        shaderProgram.setFloat("delta", blindZoneRadius);
    }

    protected void draw(GL2 gl) {
        PlotScale scale = overlay.getViewScale();
        setUniforms(scale);

        // Standard alpha blending lets the zone show over earlier layers. Blending is switched off
        // again after the quad so later drawing is not affected.
        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

        shaderProgram.bind(gl);
        // The quad spans ±aspect in x and ±1 in y.
        Quad.drawQuad(gl, new no.torteno.tools.math.geometry.Vector3(scale.getAspect(), Quad.unit, Quad.unit));
        shaderProgram.unbind(gl);

        gl.glDisable(GL2.GL_BLEND);
    }
}
