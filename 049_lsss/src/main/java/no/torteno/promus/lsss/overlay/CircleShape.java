/*
 * Fills the circle that CircleLayer built in the shared highlight colour. A search box counts as a
 * hit when it touches the circle's filled area, not only its edge.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.panel.LayerPainter;

final class CircleShape extends LayerPainter {

    private final Ellipse2D circle;

    CircleShape(final CircleLayer layer, final Ellipse2D circle) {
        super(layer);
        this.circle = circle;
    }

    @Override
    protected void draw(final Graphics2D g) {
        g.setColor(CircleLayer.HIGHLIGHT_COLOR);
        g.fill(circle);
    }

    @Override
    public boolean intersects(final Rectangle2D searchBox) {
        return this.circle.intersects(searchBox);
    }
    
}
