/*
 * Draws three prebuilt paths, each over the ones before it. The other pings' bars are drawn in red
 * and the selected ones in green, both with the beam track stroke. The current ping's markers come
 * last, in orange with the thick stroke.
 */
package no.torteno.echogram.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.playback.ColorPalette;
import no.torteno.profos.view.BeamTrackLayer;
import no.torteno.tools.ui.GraphicsUtil;

/**
 * Paints the school centre bars ScatterLayer built: other pings, then selected ones, then the current ping's
 * markers, each over the ones before.
 */
final class PointPainter extends LayerPainter {

   private final Path2D others;
   private final Path2D selected;
   private final Path2D current;

   PointPainter(ScatterLayer layer, Path2D others, Path2D selected, Path2D current) {
      super(layer);
      this.others = others;
      this.selected = selected;
      this.current = current;
   }

   @Override
   public void paint(Graphics2D g) {
      g.setStroke(BeamTrackLayer.STROKE);
      g.setColor(ColorPalette.red);
      g.draw(others);
      g.setColor(ColorPalette.green);
      g.draw(selected);
      g.setColor(ColorPalette.orange);
      // The stroke changes only before the last path, so only the current markers are thick; g
      // keeps this colour and stroke after paint returns.
      g.setStroke(GraphicsUtil.THICK_STROKE);
      g.draw(current);
   }

}
