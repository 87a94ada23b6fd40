/*
 * Orthographic camera that widens its requested x and y ranges to the viewport's aspect ratio each
 * time it is applied. getView, pickRay and the screen/world conversions use the fitted bounds
 * stored by apply, so a setView only takes effect in them after the next apply. Screen y grows
 * downward and world y grows upward, which is why y is flipped in those conversions.
 */
package no.torteno.tools.render.scene;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;

import java.awt.geom.Point2D;

import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.range.FloatInterval;

import org.jetbrains.annotations.Nullable;

public sealed class OrthoCamera extends Camera permits BackgroundView {

  private ViewBounds view = new ViewBounds(FloatInterval.of(-1f, 1f), FloatInterval.of(-1f, 1f));
  private ViewBounds currentView = view;
  private final FloatInterval depthRange;

  public OrthoCamera(@Nullable GLContext context, FloatInterval depthRange) {
    super(context);
    this.depthRange = depthRange;
  }

  public ViewBounds getView() {
    return currentView;
  }

  public void setView(FloatInterval xRange, FloatInterval yRange) {
    view = new ViewBounds(xRange, yRange);
    changed();
  }

  @Override
  void apply(GL2 gl) {
    // For example, a view of -1..1 by -1..1 on an 800×400 viewport fits to x -2..2 and y -1..1.
    currentView = view.fit(width(), height());
    gl.glOrtho(currentView.xRange().lo, currentView.xRange().hi, currentView.yRange().lo,
        currentView.yRange().hi, depthRange.lo, depthRange.hi);
  }

  @Override
  public Ray pickRay(Point2D screen) {
    // Rays start on the depthRange.hi plane and point along -z.
    Vector3 origin = new Vector3(currentView.xRange().denormalize((float) screen.getX() / width()),
        currentView.yRange().denormalize(1f - (float) screen.getY() / height()), depthRange.hi);
    Vector3 direction = new Vector3(0f, 0f, -1f);
    return new Ray(origin, direction);
  }

  public float getViewWidth() {
    return currentView.xRange().width();
  }

  public Point2D screenToWorld(Point2D screen) {
    // Screen (400, 0) on 800×400 with x -2..2 and y -1..1 gives world (0, 1).
    float x = currentView.xRange().denormalize((float) screen.getX() / width());
    float y = currentView.yRange().denormalize(1f - (float) screen.getY() / height());
    return new Point2D.Float(x, y);
  }

  public Point2D worldToScreen(Point2D world) {
    float x = width() * currentView.xRange().normalize((float) world.getX());
    // This is the inverse of screenToWorld: world (0, 1) goes back to screen (400, 0).
    float y = height() * (1f - currentView.yRange().normalize((float) world.getY()));
    return new Point2D.Float(x, y);
  }

  /**
   * Returns world units per pixel horizontally; 4 units over 800 pixels gives 0.005.
   */
  public float pixelSize() {
    return getViewWidth() / width();
  }
}
