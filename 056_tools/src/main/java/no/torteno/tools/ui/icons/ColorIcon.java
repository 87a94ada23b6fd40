/*
 * Icon of fixed size, set through SizedIcon, that paints its whole area as one rectangle filled
 * with the colour given at construction.
 */
package no.torteno.tools.ui.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;

public class ColorIcon extends SizedIcon {
    private final Color color;

    public ColorIcon(Color color, int width, int height) {
        super(width, height);
        this.color = color;
    }

    @Override
    public void paintContent(Component c, Graphics2D g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, getIconWidth(), getIconHeight());
    }
}
