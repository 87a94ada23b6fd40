/*
 * Paints three prepared paths in a fixed order, each over the one before. outlinePath is filled
 * with FILL, fillPath is filled with SECONDARY, and markerLayer is stroked with PRIMARY using
 * Palette.STROKE. BottomMarkerLayer passes unselected bottom circles, selected bottom circles and
 * the current ping's ring, in that order.
 */
package no.torteno.profos.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.echogram.layer.overlay.LayerDrawing;
import no.torteno.profos.playback.Palette;

/**
 * Paints the prepared bottom marker paths.
 */
class FillPaintLayer extends LayerDrawing {

    private final Path2D outlinePath;
    private final Path2D fillPath;
    private final Path2D markerLayer;
    final BottomMarkerLayer owner;

    FillPaintLayer(BottomMarkerLayer owner,
                      Path2D outlinePath, Path2D fillPath, Path2D markerLayer) {
        super(owner);
        this.owner = owner;
        this.outlinePath = outlinePath;
        this.fillPath = fillPath;
        this.markerLayer = markerLayer;
    }

    @Override
    protected void paintLayer(Graphics2D canvas) {
        canvas.setColor(Palette.FILL);
        canvas.fill(outlinePath);
        canvas.setColor(Palette.SECONDARY);
        canvas.fill(fillPath);
        canvas.setColor(Palette.PRIMARY);
        canvas.setStroke(Palette.STROKE);
        canvas.draw(markerLayer);
    }
}
