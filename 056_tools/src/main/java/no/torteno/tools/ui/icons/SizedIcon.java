/*
 * Base for icons whose width and height are fixed when constructed: paintIcon is final and hands a
 * Graphics2D cast of the given Graphics to paintContent, so subclasses only draw their content.
 */
package no.torteno.tools.ui.icons;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

public abstract class SizedIcon implements Icon {
    private final int width, height;

    protected SizedIcon(int width, int height) {
        this.height = height;
        this.width = width;
    }

    @Override
    public final void paintIcon(Component c, Graphics g, int x, int y) {
        // Throws ClassCastException if g is not a Graphics2D.
        paintContent(c, (Graphics2D) g, x, y);
    }

    protected abstract void paintContent(Component c, Graphics2D g, int x, int y);

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
