/*
 * Creates display points that hold a clone of the given position, so moving the caller's point
 * later doesn't move the display point.
 */
package no.torteno.tools.display;

import java.awt.geom.Point2D;

/**
 * Creates display points.
 */
public final class DisplayPoints {

    private DisplayPoints() {
    }

    /** A point at a copy of the position. */
    public static DisplayPoint create(String style, Point2D position) {
        return new DisplayPoint(style, (Point2D) position.clone());
    }
}
