/*
 * Holds one path and draws it as a thin line in the overlay line colour; SurveyLineBufferOverlay
 * uses it for the survey line buffer outline.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.plugin.style.OverlayColors;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.swing.GuiUtils;

record PathDisplayData(Path2D path) implements OverlayDisplayData {

  @Override
  public void draw(Graphics2D g) {
    g.setColor(OverlayColors.LINE);
    g.setStroke(GuiUtils.STROKE_1);
    g.draw(path);
  }

}
