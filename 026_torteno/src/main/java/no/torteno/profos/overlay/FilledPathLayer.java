/*
 * Fills one prepared path with Palette.PRIMARY. SpanLayer uses it for its strip of segment
 * rectangles.
 */
package no.torteno.profos.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.echogram.Drawing;
import no.torteno.profos.playback.Palette;

/**
 * Fill a single path.
 */
class FilledPathLayer extends Drawing {

    private final Path2D path;

    FilledPathLayer(Path2D path) {
        this.path = path;
    }

    @Override
    public void paint(Graphics2D canvas) {
        canvas.setColor(Palette.PRIMARY);
        canvas.fill(path);    
    }
}
