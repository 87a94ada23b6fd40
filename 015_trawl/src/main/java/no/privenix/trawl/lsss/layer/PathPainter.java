package no.privenix.trawl.lsss.layer;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.c.d.a.e;
import no.torteno.tools.r.C;

class PathPainter extends e {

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
    protected void c(Graphics2D g2) {
        // Both curves share one stroke and colour.
        g2.setStroke(C.b);
        g2.setColor(no.torteno.tools.r.e.bi);
        g2.draw(p1);
        g2.draw(p2);
    }

}
