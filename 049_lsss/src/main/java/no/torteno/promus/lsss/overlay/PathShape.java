/*
 * Fills the beam fan that PathLayer built in CircleLayer's half-transparent highlight colour. It
 * overrides drawing only.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;

final class PathShape extends LayerPainter {
    
    private final Path2D.Float path;

    PathShape(final PathLayer layer, final Path2D.Float path) {
        super(layer);
        this.path = path;
    }

    @Override
    protected void draw(final Graphics2D g) {
        g.setColor(CircleLayer.HIGHLIGHT_COLOR);
        g.fill(this.path);
    }

}
