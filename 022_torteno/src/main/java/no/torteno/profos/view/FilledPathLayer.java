/*
 * Fills one prepared path in orange; the path object is the one given to the constructor, so
 * changes made to it later show in the next paint.
 */
package no.torteno.profos.view;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.ui.Painter;
import no.torteno.playback.ColorPalette;

/**
 * Fill a single path.
 */
class FilledPathLayer extends Painter {

    private final Path2D path;

    /**
     * The path is kept as given and filled in the primary colour.
     */
    FilledPathLayer(Path2D path) {
        this.path = path;
    }

    @Override
    public void paint(Graphics2D canvas) {
        canvas.setColor(ColorPalette.orange);
        canvas.fill(path);    
    }
}
