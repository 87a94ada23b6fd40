/*
 * Draws a grey square outline on the camera's depth plane. Its centre follows a cursor position
 * scaled to the view frustum, and zoom grows or shrinks its size. corners computes the four
 * vertices that draw connects into a closed loop.
 */
package no.torteno.promus.lsss.clipping;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.math.geometry.Vector3;

final class SelectionBox extends SceneNode {
  final ClippingFrame frame;
  /**
   * The size is in scene units at the camera depth and starts as a 0.4 square.
   */
  private float boxWidth = .4f;
  private float boxHeight = .4f;
  private float cursorX, cursorY;
  
  SelectionBox(ClippingFrame frame) {
    this.frame = frame;
  }

  void zoom(int direction) {
    float fOfV = 2;
    // The step is inversely proportional to the camera width; for example, a width of 800 with
    // direction 1 adds 0.0025 to both sides.
    float step = (fOfV/frame.canvas.getCamera().getWidth())*direction;
    boxWidth += step;
    boxHeight += step;
  }

  final void setCursor(float cursorX, float cursorY) {
    this.cursorX = cursorX;
    this.cursorY = cursorY;
  }

  final List<Vector3> corners() {
    float depth = frame.canvas.getCamera().getDepth();
    float fieldOfView = frame.canvas.getCamera().getFieldOfView();
    float aspectRatio = frame.canvas.getCamera().getWidth()/frame.canvas.getCamera().getHeight();
    // Half the frustum height at this depth; for example, depth 10 with a 90 degree field of view
    // gives 10, so cursorY 0.25 puts the centre 5 units up.
    float height = depth*(float)Math.tan(Math.toRadians(fieldOfView/2f));
    float offsetY = height*2.0f*cursorY;
    // Horizontal offset is scaled by the aspect ratio so the same cursor value spans the wider
    // frustum width.
    float offsetX = height*2.0f*cursorX*aspectRatio;
    List<Vector3> corners = List.of(
      new Vector3(offsetX-boxWidth*.5f, offsetY-boxHeight*.5f, -depth),
      new Vector3(offsetX+boxWidth*.5f, offsetY-boxHeight*.5f, -depth),
      new Vector3(offsetX+boxWidth*.5f, offsetY+boxHeight*.5f, -depth),
      new Vector3(offsetX-boxWidth*.5f, offsetY+boxHeight*.5f, -depth)
    );
    return corners;
  }

  @Override
  protected boolean update(GL2 gl) {
    return false;
  }

  @Override
  protected void draw(GL2 gl) {
    gl.glColor3f(.3f, .3f, .3f);
    gl.glLineWidth(3);
    List<Vector3> corners = corners();
    // A line loop joins the last corner back to the first, closing the square.
    gl.glBegin(GL2.GL_LINE_LOOP);
    for (Vector3 corner : corners) {
      gl.glVertex3f(corner.getX(), corner.getY(), corner.getZ());
    }
    gl.glEnd();
  }

}
