/*
 * Draws the exclusion strip in two fills: the blue survey-range bar first, then the gray exclusion
 * rectangles over it, so exclusions stay visible where they overlap; hit testing uses the range
 * bar alone.
 */
package no.torteno.promus.lsss.echogramoverlay;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.modules.OverlayDisplayData;

record ExclusionDisplayData( Path2D.Float rangePath, Path2D.Float exclusionPath )
  implements OverlayDisplayData
{
  @Override
  public void draw( Graphics2D g )
  {
    g.setColor( Color.BLUE );
    g.fill( rangePath );

    g.setColor( Color.GRAY );
    g.fill( exclusionPath );
  }

  @Override
  public boolean intersects( Rectangle2D rect )
  {
    return rangePath.intersects( rect );
  }
}
