/*
 * Draws TrackLayer's two arrow paths with one stroke chosen at construction: the unselected arrows
 * in red first, then the selected ones in green on top.
 */
package no.torteno.echogram.overlay;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;

import no.torteno.lsss.panel.LayerPainter;
import no.torteno.playback.ColorPalette;
import no.torteno.tools.ui.GraphicsUtil;

final class TrackPainter extends LayerPainter {

   private final Path2D path;
   private final Path2D highlightPath;
   private final boolean dashed;

   TrackPainter(TrackLayer layer, Path2D trk, Path2D trkHighlight, boolean beThick) {
      super(layer);
      path = trk;
      highlightPath = trkHighlight;
      // True selects the thick stroke; TrackLayer passes true when fewer than 1000 arrows are
      // drawn.
      dashed = beThick;
   }

   @Override
   public void paint(Graphics2D g) {
      g.setStroke(dashed ? GraphicsUtil.THICK_STROKE : GraphicsUtil.THIN_STROKE);
      g.setColor(ColorPalette.red);
      g.draw(path);
      g.setColor(ColorPalette.green);
      g.draw(highlightPath);
   }

}
