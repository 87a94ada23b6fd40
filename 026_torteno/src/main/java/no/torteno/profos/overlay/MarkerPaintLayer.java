/*
 * Strokes three prepared paths in order, each over the one before. outlinePath and fillPath are
 * drawn with PingMarkerLayer.STROKE, in OUTLINE and then SECONDARY colors. markerPath is drawn
 * last in PRIMARY with Palette.STROKE. PingMarkerLayer passes the unselected ping bars, the
 * selected ping bars and the current ping's circles, in that order.
 */
package no.torteno.profos.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.echogram.layer.overlay.LayerDrawing;
import no.torteno.profos.playback.Palette;

/**
 * Paints the prepared ping marker paths.
 */
class MarkerPaintLayer extends LayerDrawing {

    private final Path2D outlinePath;
    private final Path2D fillPath;
    private final Path2D markerPath;
    final PingMarkerLayer owner;

    MarkerPaintLayer(PingMarkerLayer owner,
                       Path2D outlinePath, Path2D fillPath, Path2D markerPath) {
        super(owner);
        this.owner = owner;
        this.outlinePath = outlinePath;
        this.fillPath = fillPath;
        this.markerPath = markerPath;
    }

    @Override
    protected void paintLayer(Graphics2D canvas) {
        canvas.setStroke(PingMarkerLayer.STROKE);
        canvas.setColor(Palette.OUTLINE);
        canvas.draw(outlinePath);
        canvas.setColor(Palette.SECONDARY);
        canvas.draw(fillPath);
        canvas.setColor(Palette.PRIMARY);
        canvas.setStroke(Palette.STROKE);
        canvas.draw(markerPath);
    }
}
