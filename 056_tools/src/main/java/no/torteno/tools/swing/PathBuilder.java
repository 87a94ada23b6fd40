/*
 * Adds closed four-corner subpaths to one float path and hands out copies of it.
 */
package no.torteno.tools.swing;

import java.awt.geom.Path2D;

/**
 * Collects rectangles into one path.
 */
public class PathBuilder {
    private final Path2D.Float path = new Path2D.Float();

    /** Adds the rectangle between two corners (pixel columns and rows, both included). */
    public PathBuilder addRect(int left, int top, int right, int bottom) {
        path.moveTo(left, top);
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.closePath();
        return this;
    }

    /** The rectangles added so far; a path without a current point when none was. */
    public Path2D build() {
        // A clone, so later addRect calls do not change a path already built.
        return (Path2D) path.clone();
    }
}
