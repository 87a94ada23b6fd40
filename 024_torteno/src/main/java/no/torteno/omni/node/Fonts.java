/*
 * Shared AWT fonts for map text; labelFont sizes the range-scale labels.
 */
package no.torteno.omni.node;

import java.awt.Font;

public final class Fonts {

    private Fonts() {
    }

    public static final Font boldFont = new Font("SansSerif", Font.BOLD, 14);
    public static final Font labelFont = new Font("SansSerif", Font.PLAIN, 18);

}
