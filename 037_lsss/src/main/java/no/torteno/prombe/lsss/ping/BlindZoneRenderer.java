/*
 * Draws the blind zone as one shader-coloured, alpha-blended quad over the ping view. The shader
 * is built in init. Each draw then sets uniforms from the current geometry, the scan's angle
 * limits and the transducer blind-zone value, and draws the quad through QuadDrawer.
 */
package no.torteno.prombe.lsss.ping;

import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.logging.Level;

import no.torteno.prombe.lsss.dialog.ValueConversions;
import no.torteno.prombe.model.transducer.TransducerSettings;
import no.torteno.tools.ResourceLoader;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.gl.render.ShaderProgram;
import no.torteno.tools.gl.render.Viewport;
import no.torteno.tools.log.Logs;
import no.torteno.tools.math.geom.Vector3;

import org.jetbrains.annotations.Nullable;

class BlindZoneRenderer extends Renderer {
  private final BlindZoneLayer layer;
  private final TransducerSettings colormap;
  /**
   * Stays null until init runs; applyUniforms and draw both return early while it is null.
   */
  private @Nullable ShaderProgram shader = null;

  BlindZoneRenderer(BlindZoneLayer layer) {
    this.layer = layer;
    colormap = layer.getSettings().getTransducerSettings();
  }

  @Override
  public void init(GL2 gl) {
    super.init(gl);
    shader = new ShaderProgram(gl);
    final String vs = ResourceLoader.readText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
    final String fs = ResourceLoader.readText("no/torteno/prombe/korona/resources/shaders/prombeBlindZone.frag");
    try {
      shader.compile(gl, vs, fs);
    } catch (ParseException ex) {
      Logs.LOGGER.log(Level.WARNING, "Error parsing shader code. ", ex);
    }
  }

  private void applyUniforms(PingGeometry frame) {
    if (shader == null) return;
    // The same halfRange scale on both axes and the -1 y offset are used by the other ping layers,
    // so all of them share one mapping into view space.
    final float scale = frame.getHalfRange();
    shader.setUniform("xscale", scale);
    shader.setUniform("xoffset", 0f);
    shader.setUniform("yscale", scale);
    shader.setUniform("yoffset", -1f);
    shader.setUniform("minR", 0f);
    // The radial span runs from 0 to the transducer's blind-zone value, which is read fresh on
    // every draw.
    shader.setUniform("maxR", colormap.blindZone.getValue());
    shader.setUniform("minTheta", (float) ValueConversions.wrapRadians(layer.getScan().getMinAngle()));
    shader.setUniform("maxTheta", (float) ValueConversions.wrapRadians(layer.getScan().getMaxAngle()));
    final Viewport viewport = layer.getContext().getViewport();
    // delta is 75 times the surface height per pixel, so it follows the view's resolution when the
    // viewport is resized.
    final float blindZone = 75 * viewport.getSurface().getBounds().getHeight() / viewport.getPixelHeight();
    shader.setUniform("delta", blindZone);
  }

  @Override
  protected void draw(GL2 gl) {
    if (shader == null) return;
    final PingGeometry frame = layer.getFrame();
    applyUniforms(frame);
    gl.glEnable(GL2.GL_BLEND);
    gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
    shader.bind(gl);
    QuadDrawer.drawQuad(gl, new Vector3(frame.getScale(), QuadDrawer.UNIT_SCALE, QuadDrawer.UNIT_SCALE));
    shader.unbind(gl);
    gl.glDisable(GL2.GL_BLEND);
  }

}
