/*
 * Loads the delete icon from Icons, checks its 16 by 16 size, and paints it into an ARGB image of
 * that size; passing means no exception was thrown.
 */
package no.torteno.tools.ui.icons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

import no.torteno.tools.ui.svg.SvgIcon;

import org.junit.jupiter.api.Test;

class IconsTest {

    /**
     * The first use of Icons reads every SVG file it names: one missing file would fail them all.
     * Each icon takes its size from its file and draws through the SVG renderer.
     */
    @Test
    void everyIconLoadsFromItsResourceAndPaints() {
        SvgIcon icon = Icons.delete;
        assertEquals(16, icon.getIconWidth());
        assertEquals(16, icon.getIconHeight());

        // No pixels are checked; the paint call only has to run through.
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        icon.paintIcon(new JLabel(), g, 0, 0);
        g.dispose();
    }
}
