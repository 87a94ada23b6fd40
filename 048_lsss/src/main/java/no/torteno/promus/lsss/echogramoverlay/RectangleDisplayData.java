/*
 * Display data that fills each of its rectangles in dark green, in list order.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.swing.ColorUtils;

record RectangleDisplayData( List<Rectangle2D.Float> rectangles ) implements OverlayDisplayData
{
  @Override
  public void draw( Graphics2D g )
  {
    // The color is set once before the loop, so every rectangle gets the same fill.
    g.setColor( ColorUtils.DARKGREEN );
    for ( Rectangle2D rect : rectangles )
    {
      g.fill( rect );
    }
  }
}
