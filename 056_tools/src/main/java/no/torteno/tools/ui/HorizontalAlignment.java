/*
 * Horizontal text alignment, mapped both to Swing's constants and to a pixel shift from an anchor
 * x.
 */
package no.torteno.tools.ui;

/**
 * Where text sits relative to its anchor x: LEFT starts at x, RIGHT ends at x.
 */
public enum HorizontalAlignment {
    LEFT, CENTER, RIGHT;

    /**
     * The same alignment as a Swing component's horizontal alignment ({@link javax.swing.SwingConstants}).
     */
    public int getHorizontalAlignment() {
        // Lets the same choice be handed to a component whose horizontal alignment takes
        // SwingConstants.
        return switch (this) {
            case LEFT -> javax.swing.SwingConstants.LEFT;
            case CENTER -> javax.swing.SwingConstants.CENTER;
            case RIGHT -> javax.swing.SwingConstants.RIGHT;
        };
    }

    /**
     * The distance from the anchor to the left edge of text of the given width.
     */
    public float offset(float width) {
        // For text 40 wide, LEFT adds 0, CENTER -20 and RIGHT -40 to the anchor x.
        return switch (this) {
            case LEFT -> 0f;
            case CENTER -> -width / 2f;
            case RIGHT -> -width;
        };
    }
}
