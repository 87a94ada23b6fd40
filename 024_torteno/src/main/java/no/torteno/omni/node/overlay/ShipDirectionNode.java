/*
 * Draws a white arrow at the view origin, pointing along the current sample's ship direction. The
 * arrow geometry is recorded once in a display list set up in init. draw only scales it with the
 * zoom and rotates it for each sample, restoring the matrix afterwards.
 */
package no.torteno.omni.node.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.omni.model.data.Sample;
import no.torteno.tools.jogl.DisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.parameter.Name;

final class ShipDirectionNode extends OmniBaseNode {

  private final DisplayList displayList = new DisplayList(this::drawArrow);

  ShipDirectionNode(OmniRootNode owner, Name name) {
    super(owner, name);
  }

  @Override
  public void init(GL2 gl, List<JoglDisposable> disposeLater) {
    displayList.init(gl, disposeLater);
  }

  @Override
  protected void draw(GL2 gl) {
    Sample sample = getSample();
    if (sample == null) {
      return;
    }
    gl.glPushMatrix();

    // The arrow size follows the zoom, e.g. zoom scale 20 gives factor 2, so the shaft from x -1
    // to 2 spans 6 units.
    float scale = getView().getZoomScale() * 0.1f;
    gl.glScalef(scale, scale, 1);

    // glRotated takes degrees, turning about the z axis.
    gl.glRotated(sample.getShipDirection(), 0, 0, 1);

    displayList.draw(gl);

    gl.glPopMatrix();
  }

  private void drawArrow(GL2 gl) {
    gl.glLineWidth(3 * getUiScaleFactor());
    gl.glColor3f(1, 1, 1);
    gl.glBegin(GL2.GL_LINES);
    {
      // Shaft from -1 to the tip at (2,0); the next two segments run from the tip back to (1,1)
      // and (1,-1) to form the head.
      gl.glVertex2f(-1, 0);
      gl.glVertex2f(2, 0);

      gl.glVertex2f(2, 0);
      gl.glVertex2f(1, 1);

      gl.glVertex2f(2, 0);
      gl.glVertex2f(1, -1);
    }
    gl.glEnd();
  }

}
