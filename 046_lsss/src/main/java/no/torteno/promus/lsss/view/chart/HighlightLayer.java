/*
 * Paints two precomputed paths: the current range filled blue, then the other ranges filled gray
 * on top. Hit testing looks only at the blue path.
 */
package no.torteno.promus.lsss.view.chart;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.ui.Layer;

final class HighlightLayer extends Layer {
  private final Path2D.Float selectedPath;
  private final Path2D.Float otherPath;

  HighlightLayer(Path2D.Float currentRange, Path2D.Float otherRanges) {
    selectedPath = currentRange;
    this.otherPath = otherRanges;
  }

  @Override
  public void paint(Graphics2D g) {
    g.setColor(Color.BLUE);
    g.fill(selectedPath);
    g.setColor(Color.GRAY);
    g.fill(otherPath);
  }

  @Override
  public boolean intersectsBounds(Rectangle2D r) {
    // The gray paths are ignored here, so only the current range counts as under the mouse.
    return selectedPath.intersects(r);
  }

}
