/*
 * Computes the means, sample variances and sample covariance of a list of points in two passes. It
 * sums in double and stores the results as float.
 */
package no.torteno.tools.axis;

import java.util.List;

public class Stats {
  public final float meanX;
  public final float meanY;
  public final float varX;
  public final float covXY;
  public final float varY;

  private Stats(float meanX, float meanY, float varX, float covXY, float varY) {
    this.meanX = meanX;
    this.meanY = meanY;
    this.varX = varX;
    this.covXY = covXY;
    this.varY = varY;
  }

  public static Stats of(List<SeriesPoint> points) {
    int size = points.size();
    // With fewer than two points the n - 1 divisor would be zero, so all spreads are 0. The means
    // are the single point's values, or NaN for an empty list.
    if (size <= 1) {
      if (size == 1) {
        SeriesPoint p = points.get(0);
        return new Stats(p.x, p.y, 0, 0, 0);
      } else {
        return new Stats(Float.NaN, Float.NaN, 0, 0, 0);
      }
    }

    double sumX = 0;
    double sumY = 0;
    for (SeriesPoint point : points) {
      sumX += point.x;
      sumY += point.y;
    }

    float meanX = (float) (sumX / size);
    float meanY = (float) (sumY / size);

    double sqDiffsX = 0;
    double prodDiffsXY = 0;
    double sqDiffsY = 0;

    for (SeriesPoint point : points) {
      float diffsX = point.x - meanX;
      float diffsY = point.y - meanY;
      sqDiffsX += diffsX * diffsX;
      prodDiffsXY += diffsX * diffsY;
      sqDiffsY += diffsY * diffsY;
    }
    // Sample statistics divide by n - 1. Example: points (1, 2) and (3, 6) give means 2 and 4,
    // varX 2, covXY 4 and varY 8.
    return new Stats(meanX, meanY,
            (float) (sqDiffsX / (size - 1)),
            (float) (prodDiffsXY / (size - 1)),
            (float) (sqDiffsY / (size - 1)));
  }
}
