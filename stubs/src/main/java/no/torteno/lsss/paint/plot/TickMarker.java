// Stand-in for the desktop host's tick marker: a filled vertical band over a view's height at one x.
package no.torteno.lsss.paint.plot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.ui.Painter;

public class TickMarker extends Painter {
    private final Rectangle2D band;
    private final Color color;

    public TickMarker(float x, float halfWidth, float height, Color color) {
        band = new Rectangle2D.Float(x - halfWidth, 0, 2 * halfWidth, height);
        this.color = color;
    }

    @Override
    public void paint(Graphics2D g) {
        g.setColor(color);
        g.fill(band);
    }

    @Override
    public boolean intersects(Rectangle2D area) {
        return band.intersects(area);
    }
}
