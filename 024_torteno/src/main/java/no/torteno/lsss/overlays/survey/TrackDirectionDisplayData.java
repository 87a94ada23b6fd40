/*
 * Strokes track direction arrows with one shared stroke: unselected tracks first in the inactive
 * colour, then selected tracks over them in the selection colour.
 */
package no.torteno.lsss.overlays.survey;

import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Path2D;

import no.torteno.plugin.style.OverlayColors;
import no.torteno.lsss.modules.OverlayDisplayData;

record TrackDirectionDisplayData(Path2D inactivePath, Path2D selectedPath, Stroke stroke) implements OverlayDisplayData {

  @Override
  public void draw(Graphics2D g) {
    g.setStroke(stroke);
    g.setColor(OverlayColors.INACTIVE);
    g.draw(inactivePath);
    g.setColor(OverlayColors.SELECTED);
    g.draw(selectedPath);
  }

}
