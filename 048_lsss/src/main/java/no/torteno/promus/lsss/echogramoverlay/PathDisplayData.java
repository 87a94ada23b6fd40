/*
 * Display data that strokes one path in medium orchid with a one-pixel stroke.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.swing.GuiUtils;

record PathDisplayData( Path2D path ) implements OverlayDisplayData
{
  @Override
  public void draw( Graphics2D g )
  {
    g.setStroke( GuiUtils.STROKE_1 );
    g.setColor( ColorUtils.MEDIUMORCHID );
    g.draw( path );
  }
}
