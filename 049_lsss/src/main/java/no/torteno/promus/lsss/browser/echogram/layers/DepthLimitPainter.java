/*
 * Strokes two prebuilt depth-limit outlines, upper then lower, in blue with the default dialog
 * stroke. It reports a hit when a rectangle touches the outline of either path, not the area the
 * path encloses.
 */
package no.torteno.promus.lsss.browser.echogram.layers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.ui.Painter;
import no.torteno.tools.ui.Dialogs;

final class DepthLimitPainter extends Painter {

    private final Path2D.Float upperPath;
    private final Path2D.Float lowerPath;

    DepthLimitPainter(Path2D.Float upperPath, Path2D.Float lowerPath) {
        this.upperPath = upperPath;
        this.lowerPath = lowerPath;
    }

    @Override
    public void paint(Graphics2D g) {
        g.setStroke(Dialogs.DEFAULT_STROKE);
        g.setColor(Color.BLUE);
        g.draw(upperPath);
        g.draw(lowerPath);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return Dialogs.outlineIntersects(upperPath, r)
                || Dialogs.outlineIntersects(lowerPath, r);
    }

}
