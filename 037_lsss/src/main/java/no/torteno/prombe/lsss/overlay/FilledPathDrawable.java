/*
 * Fills one prebuilt path in PrombeColors.CYAN on each fill pass; the path is held by reference.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.display.Drawable;
import no.torteno.prombe.lsss.config.PrombeColors;

class FilledPathDrawable extends Drawable {
    private final Path2D path;

    FilledPathDrawable(Path2D path) {
        this.path = path;
    }

    @Override
    public void drawFill(Graphics2D g) {
        g.setColor(PrombeColors.CYAN);
        g.fill(path);
    }
}
