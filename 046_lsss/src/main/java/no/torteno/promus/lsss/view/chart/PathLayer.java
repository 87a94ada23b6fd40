/*
 * Strokes one prebuilt path outline with the default stroke in the scatter path color.
 */
package no.torteno.promus.lsss.view.chart;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.ui.Layer;
import no.torteno.tools.swing.Palette;
import no.torteno.tools.swing.SwingUtil;

final class PathLayer extends Layer {
  private final Path2D path;

  PathLayer(Path2D path2d) {
    path = path2d;
  }

  @Override
  public void paint(Graphics2D g) {
    g.setStroke(SwingUtil.DEFAULT_STROKE);
    g.setColor(Palette.SCATTER_PATH);
    g.draw(path);
  }

}
