/*
 * Painter that holds the MarkerGroup list built by MarkerLayer and hands both painting and
 * rectangle selection back to that layer, so drawing and hit-testing use the same screen shapes.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.lsss.display.SelectablePainter;

class MarkerPainter extends SelectablePainter
{
    /**
     * Built once per painter; selectEntries changes the groups' colours in place.
     */
    private final List<MarkerGroup> shapes;
    final MarkerLayer owner;

    MarkerPainter(MarkerLayer owner, List<MarkerGroup> shapes)
    {
        this.owner = owner;
        this.shapes = shapes;
    }

    @Override
    public void paint(Graphics2D gra)
    {
        owner.drawEntries(gra, shapes);
    }

    @Override
    public boolean select(Rectangle2D sel)
    {
        return owner.selectEntries(sel, shapes);
    }
}
