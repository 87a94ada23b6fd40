/*
 * Draws a text string on top of a semi-transparent backing box whose color is chosen to contrast
 * with the text color. An instance stores one set of arguments so the text can be drawn later as a
 * Drawable. The static method does the actual work: it positions the text using alignment offsets
 * and can clamp it inside a bounds rectangle.
 */
package no.torteno.tools.ui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;

import org.jetbrains.annotations.Nullable;

public class ShadowedText implements Drawable {

    private final String text;
    private final Color color;
    private final float x, y;
    private final HorizontalAlignment ha;
    private final VerticalAlignment va;
    @Nullable
    private final Rectangle bounds;

    public ShadowedText(String text, Color color, float x, float y, HorizontalAlignment ha, VerticalAlignment va,
                        @Nullable Rectangle bounds) {
        this.text = text;
        this.color = color;
        this.x = x;
        this.y = y;
        this.ha = ha;
        this.va = va;
        this.bounds = bounds;
    }

    @Override
    public void draw(Graphics2D g) {
        drawShadowedText(g, text, color, x, y, ha, va, bounds);
    }

    public static void drawShadowedText(Graphics2D g, String text, Color color,
                                        float x, float y, HorizontalAlignment ha, VerticalAlignment va,
                                        @Nullable Rectangle bounds) {
        FontMetrics metrics = g.getFontMetrics();
        LineMetrics lm = metrics.getLineMetrics(text, g);
        float ascent = lm.getAscent();
        float descent = lm.getDescent();
        float width = metrics.stringWidth(text);
        // Height is ascent plus descent only, without leading, so the backing box fits closely
        // around the glyphs.
        float height = ascent + descent;

        // The alignments supply offsets from the anchor point; yOrigin is a baseline, which is
        // what drawString expects.
        float xOrigin = x + ha.offset(width);
        float yOrigin = y + va.offset(ascent, descent);
        // Clamping keeps the text box inside bounds; for example, bounds with x 0..100 and text
        // width 30 limit xOrigin to 0..70.
        if (bounds != null) {
            if (xOrigin < bounds.x) {
                xOrigin = bounds.x;
            } else if (xOrigin > bounds.x + bounds.width - width) {
                xOrigin = bounds.x + bounds.width - width;
            }

            // Because yOrigin is the baseline, the top limit is bounds.y plus ascent and the
            // bottom limit is bounds.y plus height minus descent.
            if (yOrigin < bounds.y + ascent) {
                yOrigin = bounds.y + ascent;
            } else if (yOrigin > bounds.y + bounds.height - descent) {
                yOrigin = bounds.y + bounds.height - descent;
            }
        }

        // Only the hue, saturation and brightness of the text color are used to pick the box
        // color; its alpha is ignored.
        float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);

        g.setColor(contrastingColor(hsb));
        // The box is painted at 60% opacity and extends one pixel past the text on each side. The
        // Graphics2D is left with the text color and an opaque SRC_OVER composite.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
        g.fill(new Rectangle2D.Float(xOrigin - 1f, yOrigin - ascent, width + 2f, height));

        g.setColor(color);
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
        g.drawString(text, xOrigin, yOrigin);
    }

    /**
     * Hue runs from 0 to 1. Above 0.6, white is chosen unless the color is pale and bright; below
     * 0.3, white is chosen only for strongly saturated or dark colors; in between, brightness
     * alone decides. For example, pure blue and pure red give WHITE, while white text (hue 0,
     * saturation 0) gives BLACK.
     */
    private static Color contrastingColor(float[] hsb) {
        if (hsb[0] > 0.6f) { // blue to red
            if (hsb[1] > 0.25f || hsb[2] < 0.75f) {
                return Color.WHITE;
            } else {
                return Color.BLACK;
            }
        } else if (hsb[0] < 0.3f) { // red to yellow-green
            if (hsb[1] > 0.75f || hsb[2] < 0.25f) {
                return Color.WHITE;
            } else {
                return Color.BLACK;
            }
        } else if (hsb[2] > 0.5f) {
            return Color.BLACK;
        } else {
            return Color.WHITE;
        }
    }

}
