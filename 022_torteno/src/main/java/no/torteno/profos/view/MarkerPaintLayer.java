/*
 * Paints the three paths BeamTrackLayer prepares: bars for other pings in red, bars for selected
 * pings in green and circles for current pings in orange.
 */
package no.torteno.profos.view;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.playback.ColorPalette;
import no.torteno.tools.ui.GraphicsUtil;

/**
 * Paints the prepared ping marker paths.
 */
class MarkerPaintLayer extends LayerPainter {

    private final Path2D outlinePath;
    private final Path2D fillPath;
    private final Path2D markerPath;
    final BeamTrackLayer owner;

    MarkerPaintLayer(BeamTrackLayer owner,
                       Path2D outlinePath, Path2D fillPath, Path2D markerPath) {
        super(owner);
        this.owner = owner;
        this.outlinePath = outlinePath;
        this.fillPath = fillPath;
        this.markerPath = markerPath;
    }

    @Override
    protected void draw(Graphics2D canvas) {
        // The draw order is: other schools first, selected pings over them, then the current-ping
        // circles. The stroke is switched to Palette.STROKE only for the circles.
        canvas.setStroke(BeamTrackLayer.STROKE);
        canvas.setColor(ColorPalette.red);
        // Both bar paths are drawn, not filled, because they hold only vertical segments with no
        // area; the wide, butt-capped STROKE turns each segment into a bar.
        canvas.draw(outlinePath);
        canvas.setColor(ColorPalette.green);
        canvas.draw(fillPath);
        canvas.setColor(ColorPalette.orange);
        canvas.setStroke(GraphicsUtil.THICK_STROKE);
        canvas.draw(markerPath);
    }
}
