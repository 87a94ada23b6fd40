/*
 * Perspective camera with a vertical field of view in degrees and near and far clip planes. It is
 * applied through GLU's perspective projection using the viewport's width/height ratio. The
 * setters call changed() so the new values are applied, and pick rays start at the origin.
 */
package no.torteno.tools.render.scene;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.glu.GLU;

import java.awt.geom.Point2D;

import no.torteno.tools.math.geometry.Ray;
import no.torteno.tools.math.geometry.Vector3;

import org.jetbrains.annotations.Nullable;

public final class PerspectiveCamera extends Camera {

  private float fovY = 45F;
  private float nearPlane = 0.01F;
  private float farPlane = 7F;

  public PerspectiveCamera(@Nullable GLContext context) {
    super(context);
  }

  public float getFovY() {
    return fovY;
  }

  public void setFovY(float fovY) {
    this.fovY = fovY;
    changed();
  }

  public float getNearPlane() {
    return nearPlane;
  }

  public float getFarPlane() {
    return farPlane;
  }

  public void setClipPlanes(float near, float far) {
    nearPlane = near;
    farPlane = far;
    changed();
  }

  @Override
  void apply(GL2 gl) {
    float aspect = (float) width() / height();
    new GLU().gluPerspective(fovY, aspect, nearPlane, farPlane);
  }

  private Vector3 toViewVector(Point2D p) {
    // Offsets are measured from the viewport centre, and y is flipped so that up on screen is +y.
    float x = (float) (p.getX() - width() * 0.5);
    float y = (float) (height() * 0.5 - p.getY());
    // d is the distance from the eye to a plane where one pixel is one unit; at fovY 90 and height
    // 400, tan(45°) is 1, so d is 200.
    float d = (float) (height() * 0.5 / Math.tan(Math.toRadians(fovY / 2F)));
    return new Vector3(x, y, -d).normalize();
  }

  @Override
  public Ray pickRay(Point2D screen) {
    Vector3 origin = Vector3.ORIGIN;
    Vector3 direction = toViewVector(screen);
    return new Ray(origin, direction);
  }
}
