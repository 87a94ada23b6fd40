package no.torteno.tools.math.function;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Plane function. Evaluates values along a plane.
 */
public class PlaneFunction2D implements Function2D {
  private final double x0, y0, z0, dx, dy;

  public PlaneFunction2D(Vector3 center, double dx, double dy) {
    // Only the vector's x, y and z components are read, as the center point.
    this(center.x, center.y, center.z, dx, dy);
  }

  /**
   * Creates new plane with a given center point and slopes in the x and y directions.
   * @param x0 X coordinate of center point.
   * @param y0 Y coordinate of center point.
   * @param z0 Z coordinate of center point.
   * @param dx Slope of the plane along the x-axis.
   * @param dy Slope of the plane along the y-axis.
   */
  public PlaneFunction2D(double x0, double y0, double z0, double dx, double dy) {
    this.x0 = x0;
    this.y0 = y0;
    this.z0 = z0;
    this.dx = dx;
    this.dy = dy;
  }

  @Override
  public double eval(double x, double y) {
    // Example: center (1, 2, 3), dx 2, dy 0.5 give eval(2, 4) = 3 + 2 + 1 = 6.
    return z0 + (x - x0) * dx + (y - y0) * dy;
  }

}
