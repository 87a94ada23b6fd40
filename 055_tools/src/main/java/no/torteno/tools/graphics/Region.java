/*
 * Immutable pair of screen points; offset moves only the start, and withEnd replaces only the end.
 */
package no.torteno.tools.graphics;

import java.awt.Point;

public record Region(Point start, Point end) {

  final Region offset(int dx, int dy) {
    return new Region(new Point(start.x + dx, start.y + dy), end);
  }

  final Region withEnd(Point newEnd) {
    return new Region(start, newEnd);
  }
}
