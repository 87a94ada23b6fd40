/*
 * Draws the outline of the ping fan as one shader-filled quad. Resource collection builds the
 * shader program from vertex and fragment sources, and each draw sets its uniforms from the
 * layer's current geometry and config, binds it, draws a quad sized to the ping's aspect ratio and
 * unbinds it. update always returns false, so all work happens in draw.
 */
package no.torteno.prombe.lsss.angle;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.prombe.lsss.visualizer.AngleUtil;
import no.torteno.tools.Resources;
import no.torteno.tools.graphics.GlResource;
import no.torteno.tools.graphics.ShaderProgram;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.render.scene.OrthoCamera;
import no.torteno.tools.math.geometry.Vector3;

final class PingOutlineRenderer extends SceneNode {
  private final PingOutlineLayer parent;
  private final ShaderProgram shader = new ShaderProgram();

  PingOutlineRenderer(PingOutlineLayer parent) {
    this.parent = parent;
  }

  @Override
  public void collectResources(GL2 gl, List<GlResource> shaders) {
    // Shader sources are read and built every time resources are collected.
    String vertexProgram = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombePing.vert");
    String fragmentProgram = Resources.readResourceText("no/torteno/prombe/korona/resources/shaders/prombePingOutline.frag");
    shader.build(gl, shaders, vertexProgram, fragmentProgram);
  }

  private void setUniforms(PingGeometry range) {
    float width = range.getWidth();
    float halfWidth = range.getHalfWidth();
    // Both axes use the half width as scale, and y is shifted by -1, so the fan keeps equal metres
    // per unit in x and y.
    shader.setUniform("xscale", halfWidth);
    shader.setUniform("xoffset", 0.0f);
    shader.setUniform("yscale", halfWidth);
    shader.setUniform("yoffset", -1.0f);
    shader.setUniform("minR", 0.0f);
    shader.setUniform("maxR", width);
    // The fan's start and last angles from config, converted to signed radians for the shader.
    shader.setUniform("minTheta", AngleUtil.toSignedRadians(parent.getConfig().getStartAngle()));
    shader.setUniform("maxTheta", AngleUtil.toSignedRadians(parent.getConfig().getLastAngle()));
    OrthoCamera projection = parent.getScreen().getProjection();
    // 75 times the camera's pixel size, so this value follows the current zoom instead of staying
    // fixed in view units.
    float delta = 75.0f * projection.pixelSize();
    shader.setUniform("delta", delta);
  }

  @Override
  protected boolean update(GL2 gl) {
    // Drawn in the draw pass.
    return false;
  }

  protected void draw(GL2 gl) {
    PingGeometry range = parent.getGeometry();

    setUniforms(range);
    shader.use(gl);
    // The quad's x extent is the ping's ratio, matching the x range fitView uses when there is no
    // bottom.
    QuadDrawer.drawQuad(gl, new Vector3(range.getRatio(), 1.0f, 1.0f));
    shader.unuse(gl);
  }
}
