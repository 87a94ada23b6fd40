/*
 * Painter that holds no state of its own and passes painting and rectangle hit-testing to its
 * PointMarkerTool.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.display.SelectablePainter;

class PointPainter extends SelectablePainter
{
    final PointMarkerTool owner;

    PointPainter(PointMarkerTool owner)
    {
        this.owner = owner;
    }

    @Override
    public void paint(Graphics2D gra)
    {
        owner.drawMarker(gra);
    }

    @Override
    public boolean select(Rectangle2D sel)
    {
        return owner.hitsMarker(sel);
    }
}
