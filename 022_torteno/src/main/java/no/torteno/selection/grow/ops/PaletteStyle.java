/*
 * Gives each grow rule a colour, which the highlight layer uses to draw the masks that rule set
 * aside.
 */
package no.torteno.selection.grow.ops;

import java.awt.Color;

import no.torteno.tools.ui.Colors;

public abstract class PaletteStyle {
    /**
     * Colours shared by the subclasses in this package.
     */
    static final Color YELLOW = Color.YELLOW;
    static final Color WHITE = Color.WHITE;
    static final Color RED = Color.RED;
    static final Color ACCENT = Colors.ACCENT;
    static final Color HIGHLIGHT = Colors.HIGHLIGHT;
    private final Color color;

    PaletteStyle(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

}
