/*
 * Builds and paints the footprint of a data set's pings for RegionEditTool. A PingShapeLayer fills
 * three paths: a thin outline, and two offset paths, one for pings the filter matches and one for
 * the rest. The stroke width and the offset both come from the first ping's sample spacing scaled
 * to pixels, and from the left and right extents of the beam sector after rotation by the
 * configured transducer orientation. All geometry is fixed in the constructor, so a change in
 * view, data, filter or orientation needs a new instance.
 */
package no.torteno.promus.lsss.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.function.Function;

import no.torteno.korona.data.dataset.DataSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.gui.map.tools.MapToolLayer;
import no.torteno.lsss.gui.map.tools.PingShapeLayer;
import no.torteno.promus.core.transform.Sector;
import no.torteno.tools.MathUtils;
import no.torteno.tools.filter.ItemFilter;
import no.torteno.tools.graphics.GraphicsUtils;
import no.torteno.tools.graphics.painter.OffsetPainter;
import no.torteno.tools.graphics.painter.PathPainter;
import no.torteno.tools.graphics.painter.ShapePainter;

final class RegionLayer extends MapToolLayer {
   final PingShapeLayer shapeLayer;
   private final Path2D outline = new Path2D.Float();
   private final Path2D shadow = new Path2D.Float();
   private final Path2D highlight = new Path2D.Float();
   private final BasicStroke stroke;
   final RegionEditTool owner;

   RegionLayer(RegionEditTool owner, DataSet track) {
      super(owner);
      this.owner = owner;
      this.shapeLayer = new PingShapeLayer(owner.getMapView(), track);
      // Zero for an empty data set, which gives a zero-width stroke and a zero offset.
      float scale = this.computeScale(track);
      Sector sector = sectorFor(track);
      float smallestLeft = this.computeLeftOffset(sector);
      float smallestRight = this.computeRightOffset(sector);
      // The width spans both extents; for example, left -1 and right 0.5 with scale 10 give (0.5 +
      // 1) * 10 = 15 pixels.
      this.stroke = new BasicStroke((smallestRight + Math.abs(smallestLeft)) * scale, 1, 1);
      this.shapeLayer.setOutlinePainter(new PathPainter(this.outline));
      ItemFilter filter = owner.viewport.getFilter();
      // Both paths are shifted by the midpoint of the two extents; with the numbers above this is
      // (0.5 - 1) * 10 / 2 = -2.5 pixels.
      OffsetPainter _shadow = new OffsetPainter(ShapePainter.forPath(this.shadow), (smallestRight + smallestLeft) * scale / 2.0F);
      OffsetPainter _highlight = new OffsetPainter(ShapePainter.forPath(this.highlight), (smallestRight + smallestLeft) * scale / 2.0F);
      // pings accepted by the filter are drawn into the highlight path
      this.shapeLayer.setPingPainter((Function<Ping, ShapePainter>)(p) -> {
         return filter.matches(p) ? _highlight : _shadow;
      });
   }

   private float computeScale(DataSet track) {
      if (track.isEmpty()) {
         return 0.0F;
      } else {
         float transV = track.sampleFor((Ping)track.getPings().first()).getParameters().getSampleSpacing();
         return (float)this.owner.getMapView().getPixelsPerMeter() * transV;
      }
   }

   private float computeLeftOffset(Sector sector) {
      // Returns -1 when the rotated sector crosses 90 degrees; otherwise it returns the negated
      // largest of 0 and the sines of the rotated start and end, so the result is in [-1, 0]. For
      // example, orientation 0 and a sector from 0.2 to 0.5 radians (about 11 to 29 degrees) give
      // -max(0, 0.199, 0.479) ≈ -0.48.
      return this.owner.stateStore.transducerOrientation.getDegrees() + Math.toDegrees(sector.getStart()) < 90.0 && this.owner.stateStore.transducerOrientation.getDegrees() + Math.toDegrees(sector.getEnd()) >= 90.0 ? -1.0F : (float)(-MathUtils.max(0.0, Math.sin(Math.toRadians(this.owner.stateStore.transducerOrientation.getDegrees()) + sector.getStart()), Math.sin(Math.toRadians(this.owner.stateStore.transducerOrientation.getDegrees()) + sector.getEnd())));
   }

   private float computeRightOffset(Sector sector) {
      // Mirrors computeLeftOffset around 270 degrees: it returns 1 when the sector crosses 270,
      // otherwise the largest of 0 and the negated sines, so the result is in [0, 1]. The example
      // sector above gives 0 because both of its sines are positive.
      return this.owner.stateStore.transducerOrientation.getDegrees() + Math.toDegrees(sector.getStart()) < 270.0 && this.owner.stateStore.transducerOrientation.getDegrees() + Math.toDegrees(sector.getEnd()) >= 270.0 ? 1.0F : (float)MathUtils.max(0.0, -Math.sin(Math.toRadians(this.owner.stateStore.transducerOrientation.getDegrees()) + sector.getStart()), -Math.sin(Math.toRadians(this.owner.stateStore.transducerOrientation.getDegrees()) + sector.getEnd()));
   }

   private static Sector sectorFor(DataSet track) {
      return track.isEmpty() ? Sector.EMPTY : Sector.of(track.sampleFor((Ping)track.getPings().first()));
   }

   protected void paint(Graphics2D g) {
      g.setColor(Color.BLUE);
      g.setStroke(GraphicsUtils.DEFAULT_STROKE);
      g.draw(this.outline);
      g.setColor(new Color(0, 0, 230, 128));
      g.setStroke(this.stroke);
      g.draw(this.shadow);
      g.setColor(new Color(153, 153, 153, 128));
      g.setStroke(this.stroke);
      g.draw(this.highlight);
   }

   public boolean hitTest(Rectangle2D hitArea) {
      // Only the thin outline is hit-tested, not the wide offset strokes.
      return GraphicsUtils.intersects(this.outline, hitArea);
   }
}
