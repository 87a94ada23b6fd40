// Stand-in for the desktop host's theme colours of panels, buttons and markers.
package no.torteno.lsss.ui.widgets;

import java.awt.Color;

public final class Colors {
    /** Panel background. */
    public static final Color BACKGROUND = new Color(0xEEEEEE);
    /** A button whose action would store something. */
    public static final Color STORE_HIGHLIGHT = new Color(0xB0E0B0);
    /** A button whose action would delete something. */
    public static final Color DELETE_HIGHLIGHT = new Color(0xF0B0B0);
    /** What is highlighted (loaded, selected). */
    public static final Color HIGHLIGHT = new Color(255, 255, 0, 96);
    /** A marker. */
    public static final Color MARKER = new Color(0x3070F0);
    /** Outlines drawn over views. */
    public static final Color OUTLINE = new Color(0x202020);
    /** A second kind of marker. */
    public static final Color SECOND_MARKER = new Color(0xF07030);

    private Colors() {
    }
}
