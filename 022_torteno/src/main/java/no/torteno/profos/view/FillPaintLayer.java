/*
 * Paints the three paths BottomDetectionLayer prepares: the outline path holds the non-selected
 * target circles, the fill path the selected ones, and the marker path the current ring.
 */
package no.torteno.profos.view;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.playback.ColorPalette;
import no.torteno.tools.ui.GraphicsUtil;

/**
 * Paints the prepared bottom marker paths.
 */
class FillPaintLayer extends LayerPainter {

    private final Path2D outlinePath;
    private final Path2D fillPath;
    private final Path2D markerLayer;
    /**
     * The owning layer, which is also passed to LayerPainter.
     */
    final BottomDetectionLayer owner;

    FillPaintLayer(BottomDetectionLayer owner,
                      Path2D outlinePath, Path2D fillPath, Path2D markerLayer) {
        super(owner);
        this.owner = owner;
        this.outlinePath = outlinePath;
        this.fillPath = fillPath;
        this.markerLayer = markerLayer;
    }

    @Override
    protected void draw(Graphics2D canvas) {
        // Non-selected bottoms are filled first, then selected ones in SECONDARY over them, then
        // the current ring is stroked on top.
        canvas.setColor(ColorPalette.darkRed);
        canvas.fill(outlinePath);
        canvas.setColor(ColorPalette.green);
        canvas.fill(fillPath);
        canvas.setColor(ColorPalette.orange);
        // The thick stroke is set just before the ring and matters only to draw; the two fill
        // calls above do not use the stroke.
        canvas.setStroke(GraphicsUtil.THICK_STROKE);
        canvas.draw(markerLayer);
    }
}
