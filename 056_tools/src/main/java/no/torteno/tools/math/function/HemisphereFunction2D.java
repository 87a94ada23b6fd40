package no.torteno.tools.math.function;

import no.torteno.tools.math.geometry.Vector3;

/**
 * Upper or lower half of a sphere, evaluated as a height over x and y.
 */
public class HemisphereFunction2D implements Function2D {
  private final double cx, cy, cz;
  private final boolean upper;
  private final double radiusSquared;

  public HemisphereFunction2D(Vector3 center, double radius, boolean upper) {
    cx = center.x;
    cy = center.y;
    cz = center.z;
    this.upper = upper;
    // Only the square is kept, so a negative radius acts like its absolute value.
    radiusSquared = radius * radius;
  }

  @Override
  public double eval(double x, double y) {
    double dx = x - cx;
    double dy = y - cy;
    // Outside the circle of the radius the root is of a negative number and returns NaN.
    double dz = Math.sqrt(radiusSquared - dx * dx - dy * dy);
    return upper ? cz + dz : cz - dz;
  }

}
