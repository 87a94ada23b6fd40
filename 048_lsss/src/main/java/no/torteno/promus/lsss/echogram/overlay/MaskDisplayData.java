package no.torteno.promus.lsss.echogram.overlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.swing.GuiUtils;

/**
 * For drawing rectangles which mark stored pings (filled) and masked pings
 * which are not stored (hatched).
 */
record MaskDisplayData(List<Rectangle2D> filled, List<Rectangle2D> hatched)
        implements OverlayDisplayData {

    /**
     * Spacing in pixels between hatch stripes.
     */
    private static final int SPACING = 20;

    /**
     * Draw hatched/striped rectangles with the stored color.
     *
     * @param g graphics to draw to
     * @param rects rectangles to hatch
     */
    private static void drawHatched(Graphics2D g, List<Rectangle2D> rects) {
        // The stroke and colour are restored afterwards so that drawing which follows is not
        // affected.
        Stroke savedStroke = g.getStroke();

        Color savedColor = g.getColor();
        g.setStroke(GuiUtils.STROKE_3);
        g.setColor(StoredMaskingOverlay.STORED_COLOR);
        drawStripes(g, rects);

        g.setColor(savedColor);
        g.setStroke(savedStroke);
    }

    /**
     * Draw stripes in each of the rectangles.
     * 
     * @param g graphics to draw to
     * @param rects rectangles to fill with stripes
     */
    private static void drawStripes(Graphics2D g, List<Rectangle2D> rects) {
        // Each rectangle sets its own clip so stripes stay inside it. The original clip is
        // restored once at the end.
        Shape savedClip = g.getClip();

        // Draw lines with 45 degree angle mod SPACING
        rects.forEach(rect -> {
            int w = (int) rect.getWidth();
            int h = (int) rect.getHeight();
            int x0 = (int) rect.getMinX();
            g.setClip(rect);

            /* 
             * The start value puts every stripe on the same grid whatever x0
             * is, and begins far enough above the rectangle that the stripes
             * cover its whole width.
             */
            int w1 = w - 1;
            // For SPACING 20, x0 = 45 and w = 50, y starts at 5 - 20 * 3 = -55 and steps by 20
            // until it reaches h.
            for (int y = (x0 % SPACING) - SPACING * ((w / SPACING) + 1);
                    y < h; y += SPACING) {
                g.drawLine(x0, y, x0 + w1, y + w1);
            }
        });
        g.setClip(savedClip);
    }

    @Override
    public void draw(Graphics2D g) {
        // Hatches are drawn first and filled rectangles on top. The colour is left set to
        // STORED_COLOR afterwards.
        drawHatched(g, hatched);

        g.setColor(StoredMaskingOverlay.STORED_COLOR);
        filled.forEach(g::fill);
    }
}
