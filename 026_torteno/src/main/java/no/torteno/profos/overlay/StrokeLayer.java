/*
 * Strokes the track path prepared by TrackLayer with PRIMARY color and Shapes.LINE_STROKE.
 */
package no.torteno.profos.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.echogram.layer.overlay.LayerDrawing;
import no.torteno.profos.playback.Palette;
import no.torteno.tools.render.Shapes;

/**
 * Draw the prepared track path.
 */
class StrokeLayer extends LayerDrawing {

    private final Path2D path;
    final TrackLayer owner;

    StrokeLayer(TrackLayer owner, Path2D path) {
        super(owner);
        this.owner = owner;
        this.path = path;
    }

    @Override
    protected void paintLayer(Graphics2D canvas) {
        canvas.setColor(Palette.PRIMARY);
        canvas.setStroke(Shapes.LINE_STROKE);
        canvas.draw(path);
    }
}
