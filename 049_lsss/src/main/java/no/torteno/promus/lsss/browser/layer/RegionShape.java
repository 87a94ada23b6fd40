/*
 * Fills the selected range in blue and then the data ranges in gray; hit testing considers only
 * the blue area.
 */
package no.torteno.promus.lsss.browser.layer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.ui.Painter;

/**
 * Paints the selected range in blue and the data ranges in gray.
 */
final class RegionShape extends Painter {
    private final Path2D.Float fillArea;
    private final Path2D.Float outline;


    RegionShape(Path2D.Float fillArea, Path2D.Float outline) {
        this.fillArea = fillArea;
        this.outline = outline;
    }


    @Override
    public void paint(Graphics2D g) {
        g.setColor(Color.BLUE);
        g.fill(fillArea);

        g.setColor(Color.GRAY);
        // Drawn after the blue fill, so gray covers the selection wherever the two overlap.
        g.fill(outline);
    }


    @Override
    public boolean intersects(Rectangle2D within) {
        // Only the selected area counts for intersection, so the gray data ranges never count as a
        // hit.
        return fillArea.intersects(within);
    }
}
