/*
 * Draws a three-axis crosshair at the scene view's centre. Its arm length follows the upper depth
 * bound of the ping that the depth cursor last selected. An option listener switches it between a
 * long and a short cross. Both changes call invalidate, and draw reads the stored values each
 * frame.
 */
package no.torteno.promus.lsss.clipping;

import com.jogamp.opengl.GL2;

import java.nio.FloatBuffer;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.lsss.engine.core.DepthCursor;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.promus.graphics.scene.SceneView;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.options.OptionSet;

final class CrosshairOverlay extends SceneNode {
  private final SceneView view;
  private float armLength;
  private boolean enabled;

  /**
   * The option and cursor listeners registered here stay attached for the life of the sources, and
   * each one mutates this node.
   */
  CrosshairOverlay(OptionSet settings, SceneView view, DepthCursor cursor) {
    settings.enabledProperty().addListener((value) -> setCrossEnabled((boolean)value));
    enabled = settings.isEnabled();
    this.view = view;
    cursor.getSelected().addListener(() -> {
      Ping data = cursor.getCurrent();
      if (data == null) {
        return;
      }
      // A selection with no current ping is ignored, so the previous arm length stays in use.
      setArmLength(data.getDepthRange().upper.floatValue());
    });    
  }

  private void setArmLength(float newArmLength) {
    armLength = newArmLength;
    invalidate();
  }

  private void setCrossEnabled(boolean on) {
    enabled = on;
    invalidate();
  }

  @Override
  protected boolean update(GL2 gl) {
    return false;
  }

  @Override
  protected void draw(GL2 gl) {
    gl.glColor3fv(FloatBuffer.wrap(SceneView.getForegroundColor().getColorComponents(null)));
    Vector3 origin = view.getCenter();
    // Disabling only shortens the cross and does not hide it; for example, an arm length of 100
    // gives a half-length of 60 when enabled and 10 otherwise.
    float r = enabled? .6f*armLength:.1f*armLength;
    gl.glLineWidth(2);
    // The six vertices form three GL_LINES segments, one each along x, y and z through the centre.
    gl.glBegin(GL2.GL_LINES);
    gl.glVertex3f(origin.getX()-r, origin.getY(), origin.getZ());
    gl.glVertex3f(origin.getX()+r, origin.getY(), origin.getZ());
    gl.glVertex3f(origin.getX(), origin.getY()-r, origin.getZ());
    gl.glVertex3f(origin.getX(), origin.getY()+r, origin.getZ());
    gl.glVertex3f(origin.getX(), origin.getY(), origin.getZ()-r);
    gl.glVertex3f(origin.getX(), origin.getY(), origin.getZ()+r);
    gl.glEnd();
  }
  
}
