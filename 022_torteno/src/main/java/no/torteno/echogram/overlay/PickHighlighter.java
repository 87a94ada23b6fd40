/*
 * Outlines the transducer shapes that ObjectPickTool hit-tests. The shapes are flattened into one
 * path once, at construction. That path is drawn in orange with the thick stroke and also answers
 * intersection tests, while pickTarget keeps the original shapes for findObjectAt.
 */
package no.torteno.echogram.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.lsss.gui.layer.base.TransducerShapes;
import no.torteno.playback.ColorPalette;
import no.torteno.tools.ui.GraphicsUtil;
import no.torteno.tools.ui.path.PathCollector;

final class PickHighlighter extends LayerPainter {

   final TransducerShapes pickTarget;
   private final Path2D hitPath = new Path2D.Float();

   PickHighlighter(ObjectPickTool layer, TransducerShapes pick) {
      super(layer);
      pickTarget = pick;
      pick.accept(new PathCollector(hitPath));
   }

   @Override
   public void paint(Graphics2D g) {
      g.setColor(ColorPalette.orange);
      g.setStroke(GraphicsUtil.THICK_STROKE);
      g.draw(hitPath);
   }

   @Override
   public boolean intersects(Rectangle2D rect) {
      return GraphicsUtil.intersects(hitPath, rect);
   }

}
