/*
 * Holds the current selection and outlines it in the scene. SelectionHandler changes the selection
 * through the package-private setSelection, which fires the change to listeners and invalidates
 * the node. draw projects both corners and joins them in a line loop.
 */
package no.torteno.tools.graphics;

import com.jogamp.opengl.GL2;

import java.awt.Point;
import java.util.function.Function;

import no.torteno.tools.event.EventSource;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.render.scene.SceneNode;

import org.jetbrains.annotations.Nullable;

/**
 * Scene node outlining the rectangle selection a {@link SelectionHandler} drags, dashed and over
 * the rest of the scene.
 */
public final class SelectionTracker extends SceneNode {

  /**
   * Maps a screen point to where its corner is drawn; called on every draw.
   */
  private final Function<Point, Vector3> projector;
  private final EventSource<Selection> changes = new EventSource<>();
  @Nullable
  private volatile Selection selection;

  public SelectionTracker(Function<Point, Vector3> projector) {
    this.projector = projector;
  }

  /**
   * The selection being dragged, or null when there is none.
   */
  @Nullable
  public Selection getSelection() {
    return selection;
  }

  /**
   * Fires the new selection (null when cleared) on each change.
   */
  public EventSource<Selection> changes() {
    return changes;
  }

  void setSelection(@Nullable Selection selection) {
    this.selection = selection;
    changes.fire(selection);
    invalidate();
  }

  @Override
  protected boolean update(GL2 gl) {
    return selection == null;
  }

  @Override
  protected void draw(GL2 gl) {
    // The selection is read once, so a clear between the null check and the corners cannot reach
    // the drawing.
    Selection current = selection;
    if (current == null) {
      return;
    }
    Vector3 startWorld = projector.apply(current.start());
    Vector3 endWorld = projector.apply(current.end());
    // Pushing all attributes lets the pop undo the stipple, depth and colour changes, so later
    // nodes are unaffected.
    gl.glPushAttrib(GL2.GL_ALL_ATTRIB_BITS);
    gl.glEnable(GL2.GL_LINE_STIPPLE);
    gl.glLineStipple(2, (short) 0xAAAA);
    gl.glDisable(GL2.GL_DEPTH_TEST);
    gl.glColor3f(0, 0, 0);
    gl.glBegin(GL2.GL_LINE_LOOP);
    // The two middle corners mix the x and y of start and end, and each takes its z from the
    // corner whose x it shares.
    gl.glVertex3f(startWorld.x, startWorld.y, startWorld.z);
    gl.glVertex3f(startWorld.x, endWorld.y, startWorld.z);
    gl.glVertex3f(endWorld.x, endWorld.y, endWorld.z);
    gl.glVertex3f(endWorld.x, startWorld.y, endWorld.z);
    gl.glEnd();
    gl.glPopAttrib();
  }
}
