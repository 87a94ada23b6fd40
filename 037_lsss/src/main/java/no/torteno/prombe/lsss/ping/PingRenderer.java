/*
 * Draws the school overlay of SchoolsLayer as one blended quad. The fragment shader samples the
 * layer's per-beam sample texture on texture unit 0 and the colormap on unit 1. It takes beam
 * angles from the layer's uniform block. init builds the program, and each draw refreshes the
 * uniforms from the current geometry and scan.
 */
package no.torteno.prombe.lsss.ping;

import com.jogamp.opengl.GL2;

import java.text.ParseException;
import java.util.logging.Level;

import no.torteno.prombe.lsss.dialog.ValueConversions;
import no.torteno.tools.ResourceLoader;
import no.torteno.tools.gl.UniformBlock;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.gl.render.ShaderProgram;
import no.torteno.tools.gl.texture.ByteTexture;
import no.torteno.tools.gl.texture.ColormapTexture;
import no.torteno.tools.log.Logs;
import no.torteno.tools.math.geom.Vector3;

import org.jetbrains.annotations.Nullable;

class PingRenderer extends Renderer {
  private final SchoolsLayer layer;
  private @Nullable ShaderProgram shader = null;

  PingRenderer(SchoolsLayer layer) {
    this.layer = layer;
  }

  @Override
  public void init(GL2 gl) {
    super.init(gl);
    shader = new ShaderProgram(gl);
    // Binding the output name before compile lets it take effect when the program is linked.
    gl.glBindFragDataLocation(shader.getProgramId(), 0, "color");
    final String vs = ResourceLoader.readText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
    final String fs = ResourceLoader.readText("no/torteno/prombe/korona/resources/shaders/prombePing.frag");

    try {
      shader.compile(gl, vs, fs);

    } catch (ParseException ex) {
      Logs.LOGGER.log(Level.WARNING, "Error parsing shader code. ", ex);
    }
    // All three layer resources are marked dirty after the program is created, so their data
    // counts as changed on the next bind.
    layer.getAngleTexture().setDirty(true);
    layer.getColormapTexture().setDirty(true);
    layer.getAngleBlock().setDirty(true);
  }

  private void applyUniforms(PingGeometry frame) {
    if (shader == null) return;
    final float range = frame.getRangeLength();
    // maxR spans the whole range length, while the halfRange scale and the -1 y offset match the
    // other ping layers.
    final float scale = frame.getHalfRange();
    shader.setUniform("xscale", scale);
    shader.setUniform("xoffset", 0f);
    shader.setUniform("yscale", scale);
    shader.setUniform("yoffset", -1f);

    shader.setUniform("minR", 0f);
    shader.setUniform("maxR", range);
    shader.setUniform("minTheta", (float) ValueConversions.wrapRadians(layer.getScan().getMinAngle()));
    shader.setUniform("maxTheta", (float) ValueConversions.wrapRadians(layer.getScan().getMaxAngle()));
    // These uniforms give the shader the beam count from the scan's beam list and the sample count
    // from the geometry.
    shader.setUniform("numAngles", layer.getScan().getBeams().size());
    shader.setUniform("numSamples", frame.getSampleCount());

    // The sampler indices must match the texture units bound in draw: 0 for the angle texture, 1
    // for the colormap.
    shader.setUniform("texture2d", 0);
    shader.setUniform("colormap", 1);
  }


  @Override
  protected void draw(GL2 gl) {
    if (shader == null) return;

    final PingGeometry frame = layer.getFrame();
    final ByteTexture angleTexture = layer.getAngleTexture();
    final ColormapTexture colormap = layer.getColormapTexture();
    final UniformBlock angleBlock = layer.getAngleBlock();

    applyUniforms(frame);

    gl.glEnable(GL2.GL_BLEND);
    gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);

    angleBlock.bind(gl, shader);

    angleTexture.bind(gl, GL2.GL_TEXTURE0);
    colormap.bind(gl, GL2.GL_TEXTURE1);

    shader.bind(gl);
    QuadDrawer.drawQuad(gl, new Vector3(frame.getScale(), QuadDrawer.UNIT_SCALE, QuadDrawer.UNIT_SCALE));
    shader.unbind(gl);

    colormap.unbind(gl, GL2.GL_TEXTURE1);
    angleTexture.unbind(gl, GL2.GL_TEXTURE0);
    angleBlock.unbind(gl);
    gl.glDisable(GL2.GL_BLEND);
  }
}
