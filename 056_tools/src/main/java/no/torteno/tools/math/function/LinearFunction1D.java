package no.torteno.tools.math.function;

import java.awt.geom.Point2D;

/**
 * Linear function. Returns values on a straight line between two fixed points.
 */
public class LinearFunction1D implements Function1D {
  private final double x0, y0, slope;
  public LinearFunction1D(Point2D start, Point2D end) {
    this.x0 = start.getX();
    this.y0 = start.getY();
    // Example: start (0, 1) and end (2, 5) give slope 2, so eval(1) returns 3.
    slope = (end.getY() - y0) / (end.getX() - x0);
  }

  @Override
  public double eval(double x) {
    return y0 + (x - x0) * slope;
  }
}
