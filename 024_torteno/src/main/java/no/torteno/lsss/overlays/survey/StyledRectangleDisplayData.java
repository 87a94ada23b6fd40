/*
 * Strokes entity bounding rectangles with the chosen stroke, unselected ones first and selected
 * ones on top. Their number labels are drawn in a separate text pass through GuiUtils.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.plugin.style.OverlayColors;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.tools.swing.GuiText;
import no.torteno.tools.swing.GuiUtils;

record StyledRectangleDisplayData(Path2D.Float inactive, Path2D.Float active, List<GuiText> guiTexts, Stroke stroke0) implements OverlayDisplayData {

  @Override
  public void draw(Graphics2D g) {
    g.setStroke(stroke0);
    g.setColor(OverlayColors.INACTIVE);
    g.draw(inactive);
    g.setColor(OverlayColors.SELECTED);
    g.draw(active);
  }

  @Override
  public void drawText(Graphics2D g) {
    GuiUtils.draw(g, guiTexts);
  }

}
