/*
 * Strokes the two depth curves that TrawlLayer builds, drawing the upper path first and then the
 * lower one, both with the default dialog stroke and one colour. The painter keeps the paths it is
 * given and builds none itself.
 */
package no.privenix.trawl.lsss.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.Dialogs;

class PathPainter extends LayerPainter {

    private final Path2D.Float upperPath;
    private final Path2D.Float lowerPath;

    PathPainter(TrawlLayer layer, Path2D.Float upperPath, Path2D.Float lowerPath) {
        super(layer);
        this.upperPath = upperPath;
        this.lowerPath = lowerPath;
    }

    @Override
    protected void draw(Graphics2D g2) {
        g2.setStroke(Dialogs.DEFAULT_STROKE);
        g2.setColor(Colors.LavenderBlush);
        g2.draw(upperPath);
        g2.draw(lowerPath);
    }

}
