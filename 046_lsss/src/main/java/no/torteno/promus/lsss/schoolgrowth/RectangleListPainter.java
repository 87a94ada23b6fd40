/*
 * Fills each precomputed rectangle with the pelagic layer's translucent green, in list order.
 */
package no.torteno.promus.lsss.schoolgrowth;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.lsss.ui.Painter;

final class RectangleListPainter extends Painter {
  
  private final List<Rectangle2D> rectangles;

  RectangleListPainter(List<Rectangle2D> rectangles) {
    this.rectangles = rectangles;
  }

  @Override
  public void paint(Graphics2D g2) {
    g2.setColor(PelagicSchoolLayer.FILL_COLOR);
    rectangles.forEach(g2::fill);
  }
}
