package no.torteno.echogram.overlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.ui.Painter;
import no.torteno.lsss.echogram.OverlayContext;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.lsss.gui.layer.base.BaseLayer;
import no.torteno.profos.data.ping.PingLocation;
import no.torteno.profos.model.DataEntry;
import no.torteno.profos.data.ping.setting.ReferenceSettings;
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
   private final Supplier<ObjectPickTool> finder = lookupLayer(ObjectPickTool.class);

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
      emitter.register(getInvalidator(), List.of(getView().getViewChanges(), index.getTransducerSettings().getFrameChanges(), index.getTransducerSettings().getActiveLayerChanges()));
   }

   @Override
   protected Painter createTarget() {
      // A missing key, location, beam, transducer, transducer position or reference setting each
      // yields the empty target. The painter is therefore only built with a location and a start
      // position.
      DataEntry key = index.getTransducerSettings().getCurrentFrame();
      PingLocation location = index.getHost().getLocation();
      if (key == null || location == null) {
         return emptyTarget;
      }
      if (location.getBeam() == null) {
         return emptyTarget;
      }
      Ping transducer = index.selectTransducer(key);
      if (transducer == null) {
         return emptyTarget;
      }

      GeoPoint from = transducer.getPosition();
      ReferenceSettings settings = index.getHost().getSetup().getReferenceSettings();
      if (from == null || settings == null) {
         return emptyTarget;
      }
      // The drawn line runs from the transducer position to the configured reference point.
      GeoPoint into = settings.getReference();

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
   public void handleMouse(MouseEvent event) {
      // Hit testing is delegated to the ObjectPickTool layer, so a transducer is found only while
      // that layer holds outlines. Otherwise findObjectAt gives null, and that null is passed to
      // applyPing, which ignores it.
      Ping transducer = finder.get().findObjectAt(event.getPoint());
      index.applyPing(transducer);
   }

}
