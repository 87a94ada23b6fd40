/*
 * Draws the current selection as a stippled black outline in world space, mapping the selection's
 * two screen points through the supplied function on every draw. The drawing runs inside
 * OneShotNode's update or draw pass, and a selection change fires the change signal and
 * invalidates the node so the scene repaints.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

import java.awt.Point;
import java.util.function.Function;

import no.torteno.tools.event.ChangeSignal;
import no.torteno.tools.render.scene.OneShotNode;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public final class BoxOutline extends OneShotNode {

  /**
   * Turns a screen point of the region into a world position; each draw calls it twice, once per
   * corner.
   */
  private final Function<Point, Vector3> toWorld;
  @Nullable
  Region selection;
  private final ChangeSignal changeSignal = new ChangeSignal();

  public BoxOutline(Function<Point, Vector3> toWorld) {
    this.toWorld = toWorld;
  }

  @Nullable
  public Region getSelection() {
    return selection;
  }

  private void setSelection(@Nullable Region selection) {
    this.selection = selection;
    changeSignal.fire();
    invalidate();
  }

  public ChangeSignal getChangeSignal() {
    return changeSignal;
  }

  @Override
  protected void drawContent(GL2 gl) {
    // With no selection nothing is drawn and no GL state is pushed.
    if (selection == null) {
      return;
    }
    // Pushing every attribute lets glPopAttrib undo the stipple, line width, depth test and colour
    // changes below.
    gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
    gl.glEnable(GL2.GL_LINE_STIPPLE);
    gl.glLineWidth(1F);
    gl.glLineStipple(2, (short) 0xAAAA);
    // With depth testing off, the outline shows over geometry in front of it.
    gl.glDisable(GL2.GL_DEPTH_TEST);
    gl.glColor3f(0f, 0f, 0f);
    Vector3 min = toWorld.apply(selection.start());
    Vector3 max = toWorld.apply(selection.end());
    // Six box corners are joined in a loop from the min corner to the max corner and back, and
    // each step changes exactly one coordinate.
    gl.glBegin(GL2.GL_LINE_LOOP);
    gl.glVertex3f(min.x, min.y, min.z);
    gl.glVertex3f(min.x, max.y, min.z);
    gl.glVertex3f(min.x, max.y, max.z);
    gl.glVertex3f(max.x, max.y, max.z);
    gl.glVertex3f(max.x, min.y, max.z);
    gl.glVertex3f(max.x, min.y, min.z);
    gl.glEnd();
    gl.glPopAttrib();
  }
}
