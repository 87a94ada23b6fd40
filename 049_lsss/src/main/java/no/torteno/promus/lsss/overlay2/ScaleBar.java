package no.torteno.promus.lsss.overlay2;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

import no.torteno.tools.Formats;
import no.torteno.tools.ui.Dialogs;

/**
 * A scale bar for indicating the scale of the map.
 */
final class ScaleBar extends JPanel {

    /**
     * The distance, in meters, spanned by the full width of this scale bar.
     */
    private float scale;

    /**
     * The scale bar length in meters.
     */
    private float scaleLength;
    private String label = "";
    private final boolean alignRight;

    /**
     * Creates a new scale bar instance. The full width of the bar will
     * initially span 400 meters.
     */
    ScaleBar(boolean alignRight) {
        super();
        setFont(getFont().deriveFont(8.0f));
        // scale starts at 0, so this first call always computes the length and label.
        setScale(400);
        this.alignRight = alignRight;
    }

    /**
     * Sets the distance, in meters, spanned by the full width of the bar.
     *
     * @param px the new distance in meters.
     */
    final void setScale(float px) {
        // NaN is ignored, and an unchanged value skips the recompute and repaint.
        if (Float.isNaN(px) || scale == px) {
            return;
        }
        // scaleLength is the largest power of ten not above 0.4 * scale, e.g. 400 gives 160, so
        // 100 m. The bar then covers more than 4 % and at most 40 % of the width.
        scale = px;
        // Finds a scale length that approximates to a round number.
        scaleLength = (float) Math.pow(10, (int) (Math.floor(Math.log10(0.4 * scale))));
        label = Formats.format("%.0f m", scaleLength);
        repaint();
    }

    /**
     *
     * @param g the graphics context to use.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;
        g2.setStroke(Dialogs.DEFAULT_STROKE);

        int height = getHeight();
        int width = getWidth();

        // The bar sits at a quarter of the height, with its end ticks rising to the top edge.
        int y = height / 4;
        float lengthDiff = scaleLength / scale;

        // Right-aligned bars end at 95 % of the width, others start at 5 %. For example, a ratio
        // of 0.25 and a width of 200 give x from 140 to 190.
        int xLeft = alignRight ? (int) ((0.95 - lengthDiff) * width) : (int) (0.05 * width);
        int xRight = xLeft + (int) (lengthDiff * width);

        g.drawLine(xLeft, y, xRight, y);
        g.drawLine(xLeft, y, xLeft, 0);
        g.drawLine(xRight, y, xRight, 0);

        float labelSize = g2.getFontMetrics().stringWidth(label);
        // The label is centred under the bar, with its baseline just above the bottom edge.
        g2.drawString(label, 2 + (xLeft + xRight - labelSize) / 2, height - 0.1f);
    }
}
