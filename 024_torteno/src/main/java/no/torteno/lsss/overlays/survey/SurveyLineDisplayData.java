/*
 * Draws the survey line path with the wider stroke and answers hit tests against that path. The
 * builder is carried along so PingClickOverlay can look up the closest ping.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.plugin.style.OverlayColors;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.tools.swing.GuiUtils;

record SurveyLineDisplayData(SurveyLineBuilder builder, Path2D path) implements OverlayDisplayData {

  @Override
  public void draw(Graphics2D g) {
    g.setColor(OverlayColors.LINE);
    g.setStroke(GuiUtils.STROKE_2);
    g.draw(path);
  }

  @Override
  public boolean intersects(Rectangle2D r) {
    return GuiUtils.intersects(path, r);
  }
}
