/*
 * Pairs a school with the outline path drawn for it; the school is reachable only through the
 * static getMarker accessor.
 */
package no.torteno.promus.lsss.e.markers;

import java.awt.geom.Path2D;

import no.torteno.promus.lsss.school.School;

/**
 * Composition for shapes.
 */
class MarkerShape {

  private final School marker;
  final Path2D shape;

  MarkerShape(School marker, Path2D shape) {
    this.marker = marker;
    this.shape = shape;
  }

  static School getMarker(MarkerShape markerShape) {
    return markerShape.marker;
  }
}
