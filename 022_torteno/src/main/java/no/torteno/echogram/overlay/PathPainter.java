/*
 * Draws one precomputed path, the offset outlines built by RangeTool, in orange with the thin
 * stroke; it holds no other state.
 */
package no.torteno.echogram.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.playback.ColorPalette;
import no.torteno.tools.ui.GraphicsUtil;

final class PathPainter extends LayerPainter {

   private final Path2D path;

   PathPainter(RangeTool layer, Path2D path) {
      super(layer);
      this.path = path;
   }

   @Override
   public void paint(Graphics2D g) {
      g.setColor(ColorPalette.orange);
      g.setStroke(GraphicsUtil.THIN_STROKE);
      g.draw(path);
   }
}
