/*
 * Paints the range bar built by RangeSelectionLayer. The outline path (the current range) is
 * filled first and the highlight path (the excluded ranges) is filled in gray on top, so
 * exclusions stay visible where they overlap the range.
 */
package no.torteno.prombe.lsss.schools;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.ui.Painter;
import no.torteno.prombe.lsss.config.PrombeColors;

/**
 * Fills the current range and the excluded ranges on the echogram.
 */
final class SchoolPathDrawable extends Painter {

    private final Path2D.Float outline;
    private final Path2D.Float highlight;

    SchoolPathDrawable(final Path2D.Float outline, final Path2D.Float highlight) {
        this.outline = outline;
        this.highlight = highlight;
    }

    @Override
    public void paint(final Graphics2D g) {
        g.setColor(PrombeColors.LIGHT_CYAN);
        g.fill(outline);
        g.setColor(Color.GRAY);
        g.fill(highlight);
    }

    @Override
    public boolean intersects(final Rectangle2D area) {
        // Only the current range path counts for hit testing; excluded areas outside it do not.
        return outline.intersects(area);
    }

}
