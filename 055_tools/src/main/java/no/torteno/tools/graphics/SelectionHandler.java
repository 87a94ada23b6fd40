/*
 * Turns left-button mouse events and arrow keys into changes of the tracker's selection, and on
 * release zooms the orthographic camera. The tracker holds the only state. A press sets a
 * zero-size selection and a drag moves its end. A release clears it and, if the pointer moved far
 * enough, sets the view to the box between both corners as the camera's pick rays place them.
 */
package no.torteno.tools.graphics;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;
import no.torteno.tools.render.scene.OrthoCamera;

/**
 * Mouse handling of a rectangle selection: a left drag shows it on the tracker, and its release
 * zooms the camera to it. A release nearer than two pixels to the press is a click and does not
 * zoom.
 */
public final class SelectionHandler extends MouseAdapter {

  /**
   * Measured in pixels: a release at distance 1 from the press, such as from (10,10) to (11,10),
   * counts as a click.
   */
  private static final double minDragDistance = 2;
  private final SelectionTracker tracker;
  private final OrthoCamera camera;

  public SelectionHandler(SelectionTracker tracker, OrthoCamera camera) {
    this.tracker = tracker;
    this.camera = camera;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    if (e.getButton() == MouseEvent.BUTTON1) {
      tracker.setSelection(new Selection(e.getPoint(), e.getPoint()));
    }
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    Selection selection = tracker.getSelection();
    // A drag while no selection exists, such as one begun with another button, changes nothing.
    if (selection != null) {
      tracker.setSelection(new Selection(selection.start(), e.getPoint()));
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    Selection selection = tracker.getSelection();
    if (e.getButton() != MouseEvent.BUTTON1 || selection == null) {
      return;
    }
    // The selection is cleared before the click test, so a click also removes the outline.
    tracker.setSelection(null);
    Point start = selection.start();
    if (e.getPoint().distance(start) < minDragDistance) {
      return;
    }
    Vector3 startWorld = camera.pickRay(start).origin;
    Vector3 endWorld = camera.pickRay(e.getPoint()).origin;
    // Only the x and y of each ray origin are used. ofUnordered makes a right-to-left drag give
    // the same view as a left-to-right one.
    camera.setView(FloatInterval.ofUnordered(startWorld.x, endWorld.x), FloatInterval.ofUnordered(startWorld.y, endWorld.y));
  }

  /**
   * While a selection is dragged, the arrow keys move its anchor a pixel and Escape drops it.
   *
   * @return whether the key was used
   */
  public boolean handleKey(KeyEvent e) {
    Selection selection = tracker.getSelection();
    if (selection == null) {
      return false;
    }
    Point start = selection.start();
    // Only the start moves; the end stays where the mouse left it.
    switch (e.getKeyCode()) {
      case KeyEvent.VK_UP -> start = new Point(start.x, start.y - 1);
      case KeyEvent.VK_DOWN -> start = new Point(start.x, start.y + 1);
      case KeyEvent.VK_LEFT -> start = new Point(start.x - 1, start.y);
      case KeyEvent.VK_RIGHT -> start = new Point(start.x + 1, start.y);
      case KeyEvent.VK_ESCAPE -> {
        tracker.setSelection(null);
        return true;
      }
      // Other keys return false so the caller can handle them.
      default -> {
        return false;
      }
    }
    tracker.setSelection(new Selection(start, selection.end()));
    return true;
  }
}
