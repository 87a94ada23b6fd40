/*
 * Vertical text alignment, expressed as a baseline shift from an anchor y.
 */
package no.torteno.tools.ui;

/**
 * Where text sits relative to its anchor y: TOP hangs below y, BOTTOM stands on y.
 */
public enum VerticalAlignment {
    TOP, CENTER, BOTTOM;

    /**
     * The distance from the anchor to the baseline of text with the given ascent and descent.
     */
    public float offset(float ascent, float descent) {
        // With ascent 12 and descent 3: TOP gives 12, CENTER 4.5 and BOTTOM -3, since screen y
        // grows downward.
        return switch (this) {
            case TOP -> ascent;
            case CENTER -> (ascent - descent) / 2f;
            case BOTTOM -> -descent;
        };
    }
}
