/*
 * Draws only the outline of the given path, using a thin stroke and the shared outline colour, so
 * the rectangles built by ScatterPathBuilder show as frames rather than fills.
 */
package no.torteno.prombe.lsss.schools;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.ui.widgets.Colors;
import no.torteno.tools.ui.GraphicsUtil;

/**
 * Strokes the given path.
 */
final class StrokedPathDrawable extends Painter {

    private final Path2D path;

    StrokedPathDrawable(final Path2D path) {
        this.path = path;
    }

    @Override
    public void paint(final Graphics2D g) {
        g.setStroke(GraphicsUtil.THIN_STROKE);
        g.setColor(Colors.OUTLINE);
        g.draw(path);
    }

}
