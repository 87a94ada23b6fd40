/*
 * Strokes one prepared path on the echogram for the layer that built it, in orange with the thick
 * stroke from GraphicsUtil.
 */
package no.torteno.profos.view;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.playback.ColorPalette;
import no.torteno.tools.ui.GraphicsUtil;

/**
 * Draw the prepared track path.
 */
class StrokeLayer extends LayerPainter {

    private final Path2D path;
    /**
     * The layer that built the path; it is also given to the LayerPainter superclass.
     */
    final SeabedLineLayer owner;

    /**
     * Strokes the path with LINE_STROKE in the primary colour. The owner is passed on to
     * LayerDrawing.
     */
    StrokeLayer(SeabedLineLayer owner, Path2D path) {
        super(owner);
        this.owner = owner;
        this.path = path;
    }

    @Override
    protected void draw(Graphics2D canvas) {
        canvas.setColor(ColorPalette.orange);
        canvas.setStroke(GraphicsUtil.THICK_STROKE);
        canvas.draw(path);
    }
}
