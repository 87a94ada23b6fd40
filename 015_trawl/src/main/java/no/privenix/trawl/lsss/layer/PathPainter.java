package no.privenix.trawl.lsss.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.tools.ui.Colors;
import no.torteno.tools.ui.Dialogs;

class PathPainter extends LayerPainter {

    private final Path2D.Float p1;
    private final Path2D.Float p2;

    /**
     * The paths are kept by reference, so later changes to them show up when painting.
     */
    PathPainter(TrawlLayer layer, Path2D.Float p1, Path2D.Float p2) {
        super(layer);
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    protected void draw(Graphics2D g2) {
        // Both curves share one stroke and colour.
        g2.setStroke(Dialogs.DEFAULT_STROKE);
        g2.setColor(Colors.LavenderBlush);
        g2.draw(p1);
        g2.draw(p2);
    }

}
