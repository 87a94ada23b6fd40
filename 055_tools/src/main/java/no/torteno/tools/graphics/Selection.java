/*
 * Immutable pair of screen points for a drag, with bean-style getters alongside the record
 * accessors.
 */
package no.torteno.tools.graphics;

import java.awt.Point;

/**
 * A rectangle selection between two screen points: where the drag started and where it is now.
 */
public record Selection(Point start, Point end) {

  public Point getStart() {
    return start;
  }

  public Point getEnd() {
    return end;
  }
}
