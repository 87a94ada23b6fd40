/*
 * Paints the school outlines prepared by LabeledTargetBase: unselected rectangles in red, selected
 * ones in green, and then the id labels in a separate pass. Nothing is computed here; the paths
 * and labels are built once per target and only drawn.
 */
package no.torteno.echogram.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.playback.ColorPalette;
import no.torteno.tools.ui.GraphicsUtil;
import no.torteno.tools.ui.TextLabel;

final class LabeledShapes extends LayerPainter {

   private final Path2D.Float unselectedPath;
   private final Path2D.Float selectedPath;
   private final List<TextLabel> texts;
   private final boolean thick;

   final LabeledTargetBase layer;

   LabeledShapes(LabeledTargetBase layer, Path2D.Float unselected, Path2D.Float selected, List<TextLabel> labels, boolean showLabels) {
      super(layer);
      this.layer = layer;
      unselectedPath = unselected;
      selectedPath = selected;
      texts = labels;
      thick = showLabels;
   }

   @Override
   public void paint(Graphics2D g) {
      // The constructor flag picks the layer's own stroke when true and the thin stroke otherwise.
      // LabeledTargetBase sets it when fewer than 1000 schools are visible.
      g.setStroke(thick ? layer.stroke : GraphicsUtil.THIN_STROKE);
      g.setColor(ColorPalette.red);
      g.draw(unselectedPath);
      g.setColor(ColorPalette.green);
      g.draw(selectedPath);
   }

   @Override
   public void paintLabels(Graphics2D g2) {
      GraphicsUtil.drawLabels(g2, texts);
   }
}
