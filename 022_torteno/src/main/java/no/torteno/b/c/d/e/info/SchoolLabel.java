/*
 * Holds one school's label text, its position and whether it is selected; the fields are set once
 * and read directly within the package.
 */
package no.torteno.b.c.d.e.info;

import java.awt.geom.Point2D;

/**
 * A school's id label, collected while the boxes are drawn and drawn after them.
 */
final class SchoolLabel {
    final String text;
    final Point2D position;
    final boolean selected;

    SchoolLabel(String text, Point2D position, boolean selected) {
        this.text = text;
        this.position = position;
        this.selected = selected;
    }
}
