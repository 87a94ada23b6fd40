/*
 * Renders an SVG icon into an ARGB image of size by size pixels at construction.
 */
package no.torteno.tools.resources.images;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import no.torteno.tools.ui.svg.SvgIcon;

/**
 * An SVG classpath resource drawn into a square image of the given size.
 */
public class SvgImage extends BufferedImage {

    public SvgImage(String path, int size) {
        super(size, size, BufferedImage.TYPE_INT_ARGB);
        SvgIcon icon = SvgIcon.load(path);
        Graphics2D g = createGraphics();
        // Stretches the icon's own size onto the square; max(1, ...) avoids dividing by a zero
        // width or height.
        g.scale((double) size / Math.max(1, icon.getIconWidth()), (double) size / Math.max(1, icon.getIconHeight()));
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
    }
}
