/*
 * Fills two prebuilt ring paths, the unselected one in red and then the selected one in green; the
 * layer builds the paths and this painter only draws them.
 */
package no.torteno.echogram.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.playback.ColorPalette;

/**
 * Paints the two ring paths RingTargetLayer built; selected rings are filled last, over any unselected ring they
 * overlap.
 */
final class RingPainter extends LayerPainter {

   private final Path2D unselectedPath;
   private final Path2D selectedPath;

   RingPainter(RingTargetLayer layer, Path2D unselected, Path2D selected) {
      super(layer);
      unselectedPath = unselected;
      selectedPath = selected;
   }

   @Override
   public void paint(Graphics2D g) {
      g.setColor(ColorPalette.red);
      g.fill(unselectedPath);
      g.setColor(ColorPalette.green);
      // Leaves g with green as its colour after paint returns.
      g.fill(selectedPath);
   }

}
