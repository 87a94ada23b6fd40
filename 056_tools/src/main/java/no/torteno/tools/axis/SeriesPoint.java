/*
 * An immutable pair of float coordinates for one chart point.
 */
package no.torteno.tools.axis;

/**
 * One point of a series; NaN coordinates mark a gap in the line.
 */
public class SeriesPoint {

  public final float x;
  public final float y;

  public SeriesPoint(float x, float y) {
    this.x = x;
    this.y = y;
  }
}
