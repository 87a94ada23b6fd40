/*
 * Strokes the upper and lower depth-limit paths in blue with the shared line stroke. Hit testing
 * reports a match when the given zone intersects either of the two paths.
 */
package no.torteno.promus.lsss.schoolgrowth;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.ui.Painter;
import no.torteno.tools.graphics.GraphicsUtil;

final class PathOutlinePainter extends Painter {
  
  private final Path2D.Float upperPath;
  private final Path2D.Float lowerPath;

  PathOutlinePainter(Path2D.Float upperPath, Path2D.Float lowerPath) {
    this.upperPath = upperPath;
    this.lowerPath = lowerPath;
  }

  @Override
  public void paint(Graphics2D g2) {
    g2.setStroke(GraphicsUtil.LINE_STROKE);
    g2.setColor(Color.BLUE);
    
    g2.draw(upperPath);
    g2.draw(lowerPath);
  }

  @Override
  public boolean intersects(Rectangle2D zone) {
    return GraphicsUtil.intersects(upperPath, zone) || GraphicsUtil.intersects(lowerPath, zone);
  }
}
