package no.torteno.tools.display;

import java.awt.geom.Point2D;

/**
 * A point to draw, in display coordinates, with the name of the style to draw it in.
 */
public record DisplayPoint(String style, Point2D position) {
}
