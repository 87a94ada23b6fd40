/*
 * Draws the grid as one blended quad whose fragment shader reads ring ranges and angle lines from
 * the GridLayer's two uniform blocks. init builds the program. Each draw sets scaling, counts and
 * bounds, binds both blocks, draws the quad and unbinds in reverse order.
 */
package no.torteno.prombe.lsss.ping;

import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.logging.Level;

import no.torteno.tools.ResourceLoader;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.gl.render.ShaderProgram;
import no.torteno.tools.gl.render.Viewport;
import no.torteno.tools.log.Logs;
import no.torteno.tools.math.geom.Vector3;

import org.jetbrains.annotations.Nullable;

public class GridRenderer extends Renderer {
  private final GridLayer layer;
  private @Nullable ShaderProgram shader = null;

  GridRenderer(GridLayer layer) {
    this.layer = layer;
  }

  @Override
  public void init(GL2 gl) {
    super.init(gl);
    shader = new ShaderProgram(gl);
    // The output name is bound before compile because OpenGL applies fragment data locations when
    // the program is linked.
    gl.glBindFragDataLocation(shader.getProgramId(), 0, "color");
    final String vs = ResourceLoader.readText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
    final String fs = ResourceLoader.readText("no/torteno/prombe/korona/resources/shaders/prombeGrid.frag");
    try {
      shader.compile(gl, vs, fs);

    } catch (ParseException ex) {
      Logs.LOGGER.log(Level.WARNING, "Error parsing shader code. ", ex);
    }

    // Both blocks are marked dirty once the new program exists, so their contents count as changed
    // at the next bind.
    layer.getAngleBlock().setDirty(true);
    layer.getRangeBlock().setDirty(true);

  }

  private void applyUniforms(PingGeometry frame, int numRanges, int numAngles, GridBounds rangeBounds) {
    if (shader == null) return;
    final float scale = frame.getHalfRange();
    shader.setUniform("xscale", scale);
    shader.setUniform("xoffset", 0f);
    shader.setUniform("yscale", scale);
    shader.setUniform("yoffset", -1f);
    // The counts come from the block sizes, so they match what was uploaded; both are 0 while the
    // selection is empty.
    shader.setUniform("numRanges", numRanges);
    shader.setUniform("numAngles", numAngles);

    shader.setUniform("minRange", rangeBounds.getMinRange());
    shader.setUniform("maxRange", rangeBounds.getMaxRange());
    shader.setUniform("minTheta", (float) rangeBounds.getMinTheta());
    shader.setUniform("maxTheta", (float) rangeBounds.getMaxTheta());
    final Viewport viewport = layer.getContext().getViewport();
    // delta is computed as in BlindZoneRenderer: 75 times the surface height per pixel.
    final float blindZone = 75 * viewport.getSurface().getBounds().getHeight() / viewport.getPixelHeight();
    shader.setUniform("delta", blindZone);
  }

  @Override
  protected void draw(GL2 gl) {
    if (shader == null) return;
    gl.glEnable(GL2.GL_BLEND);
    gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
    final PingGeometry frame = layer.getFrame();
    final UniformBlock rangeBlock = layer.getRangeBlock();
    final UniformBlock angleBlock = layer.getAngleBlock();
    applyUniforms(frame, rangeBlock.size(), angleBlock.size(), layer.getRange());
    // The blocks are bound against this shader before the shader itself is bound, and released
    // after it.
    rangeBlock.bind(gl, shader);
    angleBlock.bind(gl, shader);
    shader.bind(gl);
    QuadDrawer.drawQuad(gl, new Vector3(frame.getScale(), QuadDrawer.UNIT_SCALE, QuadDrawer.UNIT_SCALE));
    shader.unbind(gl);
    angleBlock.unbind(gl);
    rangeBlock.unbind(gl);
    gl.glDisable(GL2.GL_BLEND);
  }
}
