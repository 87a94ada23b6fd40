/*
 * Draws ping markers in two colours with the point stroke, inactive ones first so selected ones
 * lie above. It then switches colour and stroke to draw the marks for the currently active ping.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.plugin.style.OverlayColors;
import no.torteno.plugin.app.map.paths.PathBuilders;
import no.torteno.lsss.modules.OverlayDisplayData;

record PingPointDisplayData(Path2D.Float inactivePath, Path2D.Float activePath,
                            Path2D.Float directionPath) implements OverlayDisplayData {

  @Override
  public void draw(Graphics2D g) {
    g.setStroke(PathBuilders.POINT_STROKE);
    g.setColor(OverlayColors.INACTIVE);
    g.draw(inactivePath);
    g.setColor(OverlayColors.SELECTED);
    g.draw(activePath);
    g.setColor(OverlayColors.LINE);
    g.setStroke(OverlayColors.CURRENT_STROKE);
    g.draw(directionPath);
  }
}
