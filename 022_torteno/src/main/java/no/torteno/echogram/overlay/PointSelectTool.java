package no.torteno.echogram.overlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.model.PingPair;
import no.torteno.lsss.panel.LayerPainter;
import no.torteno.playback.ColorPalette;
import no.torteno.tools.geo.Projection;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.profos.core.work.ProfosDataIndex;
import no.torteno.tools.event.DependencyEmitter;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.ui.GraphicsUtil;

/**
 * A tool showing the current location relative to its transducer, selecting
 * the transducer under the mouse.
 */
public final class PointSelectTool extends BaseLayer {

   private static final float HIT_RADIUS = 4;

   private final ProfosDataIndex index;
   private final Supplier<ObjectPickTool> finder = () -> getView().findLayer(ObjectPickTool.class);

   /**
    * Creates an instance for a parent layer with the given host component.
    *
    * @param host host component
    */
   public PointSelectTool(OverlayContext<ProfosPlugin> host, MapModule parent) {
      super(host, parent);
      index = host.getPlugin().getProfosData().getDataIndex();
   }

   @Override
   protected void describe(DependencyEmitter emitter) {
      // Rebuild when the view changes, the current key changes or the ping changes.
      emitter.register(getInvalidator(), List.of(getView().getViewChanges(), index.getPlayback().getFrameChanges(), index.getPlayback().getActiveLayerChanges()));
   }

   @Override
   protected Painter createTarget() {
      // A missing key, location, beam, transducer, transducer position or reference setting each
      // yields the empty target. The painter is therefore only built with a location and a start
      // position.
      DataEntry key = index.getPlayback().getCurrentFrame();
      PingPair location = index.getPlayback().getCurrentLayer();
      if (key == null || location == null) {
         return emptyTarget;
      }
      if (location.getOmniPing() == null) {
         return emptyTarget;
      }
      Ping ping = index.selectTransducer(key);
      if (ping == null) {
         return emptyTarget;
      }

      GeoPoint from = ping.getPosition();
      // The reference point is the ship position the PROFOS data give for the ping.
      GeoPoint into = location.getOmniPing().getPosition().getPosition();
      if (from == null || into == null) {
         return emptyTarget;
      }
      // The drawn line runs from the transducer position to the reference point.

      return new LocationPainter(this, location, from, into);
   }

   private static void hideLine(Line2D ln) {
      ln.setLine(-100, -100, -100, -100);
   }

   private static void hideEllipse(Ellipse2D ep) {
      GraphicsUtil.setCircle(ep, new Point2D.Double(-100, -100), 0);
   }

   @Override
   public void applyCursor() {
      setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
   }

   @Override
   public void handleClick(MouseEvent event) {
      // Hit testing is delegated to the ObjectPickTool layer, so a transducer is found only while
      // that layer holds outlines. Otherwise findObjectAt gives null, and that null is passed to
      // applyPing, which ignores it.
      Ping ping = finder.get().findObjectAt(event.getPoint());
      index.applyPing(ping);
   }

   /**
    * Marks the ping with a line from the transducer position to the reference point, a range circle and a bearing
    * line around the reference point, and the target position.
    */
   static final class LocationPainter extends LayerPainter {
      /** Radius of the endpoint markers, in pixels. */
      private static final float MARKER_SIZE = 4;

      private final Ellipse2D highlightStart = new Ellipse2D.Float();
      private final Ellipse2D highlightEnd = new Ellipse2D.Float();
      private final Line2D connector = new Line2D.Float();
      private final Ellipse2D startArc = new Ellipse2D.Float();
      private final Ellipse2D endArc = new Ellipse2D.Float();
      private final Line2D directionLine = new Line2D.Float();
      private final Line2D oppositeLine = new Line2D.Float();

      LocationPainter(PointSelectTool tool, PingPair location, GeoPoint from, GeoPoint to) {
         super(tool);
         Projection projection = tool.getView().getProjection();
         Point2D fromPoint = projection.toScreen(from);
         Point2D toPoint = projection.toScreen(to);
         // Screen pixels per metre of range.
         double scaling = tool.getView().getScale();
         GraphicsUtil.setCircle(highlightStart, fromPoint, MARKER_SIZE);
         GraphicsUtil.setCircle(highlightEnd, toPoint, MARKER_SIZE);
         connector.setLine(fromPoint, toPoint);

         no.torteno.profos.model.Ping ping = location.getOmniPing();
         double magnitude = ping.getFrame().getWidthMeters() / 2 * scaling;
         GraphicsUtil.setCircle(startArc, toPoint, magnitude);
         // Negated because screen y grows downward; bearing 0 points right.
         double radians = -Math.toRadians(ping.getBearing());
         double dx = Math.cos(radians) * magnitude;
         double dy = Math.sin(radians) * magnitude;
         directionLine.setLine(toPoint, new Point2D.Double(toPoint.getX() + dx, toPoint.getY() + dy));
         // a sector starting at -180 degrees also gets the opposite line
         if (ping.getAngleRange().getStart() == -180.0) {
            oppositeLine.setLine(toPoint, new Point2D.Double(toPoint.getX() - dx, toPoint.getY() - dy));
         } else {
            hideLine(oppositeLine);
         }
         if (ping.getTarget() == null || ping.getTarget().getPosition() == null) {
            hideEllipse(endArc);
         } else {
            GraphicsUtil.setCircle(endArc, projection.toScreen(ping.getTarget().getPosition()), MARKER_SIZE);
         }
      }

      @Override
      public void paint(Graphics2D graphics) {
         // Grey parts are drawn first so the highlighted ones end up on top.
         graphics.setStroke(GraphicsUtil.THIN_STROKE);
         graphics.setColor(Color.LIGHT_GRAY);
         graphics.fill(highlightStart);
         graphics.draw(connector);

         graphics.setColor(ColorPalette.orange);
         graphics.fill(highlightEnd);
         graphics.draw(startArc);
         graphics.draw(oppositeLine);

         graphics.setStroke(GraphicsUtil.THICK_STROKE);
         graphics.draw(directionLine);
         graphics.draw(endArc);
      }

      @Override
      public boolean intersects(Rectangle2D clip) {
         // The painter counts as inside a clip only where its connector line crosses it.
         return connector.intersects(clip);
      }
   }
}
