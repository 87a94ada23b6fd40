/*
 * Fills two prebuilt dot paths: unselected points first in the point fill colour, then selected
 * ones in the selection colour, so selected dots paint on top.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.plugin.style.OverlayColors;
import no.torteno.lsss.modules.OverlayDisplayData;

record PingDotDisplayData(Path2D.Float inactivePoints, Path2D.Float activePoints) implements OverlayDisplayData {

  @Override
  public void draw(Graphics2D g) {
    g.setColor(OverlayColors.POINT_FILL);
    g.fill(inactivePoints);
    g.setColor(OverlayColors.SELECTED);
    g.fill(activePoints);
  }

}
