// Stand-in for the desktop host's vertical line painter: a line across a layer at one x pixel (a selected ping).
package no.torteno.lsss.view.painters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.ui.Painter;

/**
 * Draws a vertical line of the given width from the top of the layer down to its height.
 */
public class VerticalLinePainter extends Painter {
    private final float x;
    private final float width;
    private final float height;
    private final Color color;

    public VerticalLinePainter(float x, float width, float height, Color color) {
        this.x = x;
        this.width = width;
        this.height = height;
        this.color = color;
    }

    @Override
    public void paint(Graphics2D g) {
        g.setColor(color);
        g.setStroke(new BasicStroke(width));
        g.draw(new Line2D.Float(x, 0, x, height));
    }

    /** Whether the area meets the line, widened by half its width on each side. */
    @Override
    public boolean intersects(Rectangle2D area) {
        return area.intersects(x - width / 2, 0, width, height);
    }
}
