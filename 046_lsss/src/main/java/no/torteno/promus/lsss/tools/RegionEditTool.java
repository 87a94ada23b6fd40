/*
 * Shows the pings of the session's current data set as a RegionLayer and lets a click make the
 * ping under the cursor the engine's depth selection. The layer is rebuilt when the map view, the
 * session, the filter model or the transducer orientation setting changes, because RegionLayer
 * reads all of these when it is built. The filter model and configuration fields are
 * package-visible so that RegionLayer can read them through its owner.
 */
package no.torteno.promus.lsss.tools;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.filter.FilterModel;
import no.torteno.lsss.gui.Layer;
import no.torteno.lsss.gui.ToolContext;
import no.torteno.lsss.gui.map.MapOverlay;
import no.torteno.lsss.gui.map.tools.MapTool;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.config.PromusMiscConfiguration;
import no.torteno.promus.lsss.engine.Engine;
import no.torteno.promus.lsss.engine.core.DepthSelection;
import no.torteno.promus.lsss.engine.core.SessionController;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

public final class RegionEditTool extends MapTool {
   private final DepthSelection selectionStore;
   private final SessionController settings;
   final FilterModel viewport;
   final PromusMiscConfiguration stateStore;

   public RegionEditTool(ToolContext<PromusApplication> owner, MapOverlay overlay) {
      super(owner, overlay);
      Engine provider = ((PromusApplication)owner.getApplication()).getEngine();
      this.settings = provider.getSessionController();
      this.selectionStore = provider.getDepthSelection();
      this.viewport = provider.getFilterModel();
      this.stateStore = provider.getMiscConfiguration();
   }

   protected void bindListeners(ListenerRegistry binder) {
      binder.triggerOn(this.getRefreshTrigger(), List.of(this.getMapView().getViewChanges(), this.settings.getChanges(), this.viewport.getChanges(), this.stateStore.transducerOrientation));
   }

   public void applyCursor() {
      this.setToolCursor(Cursor.getPredefinedCursor(12));
   }

   public void onMouseClick(MouseEvent e) {
      Ping ping = this.findPointAt(e.getPoint());
      // A miss leaves the current depth selection unchanged.
      if (ping != null) {
         this.selectionStore.setDepth(ping);
      }

   }

   public @Nullable Ping findPointAt(Point2D target) {
      // Returns null while the current layer is EMPTY_LAYER or any other layer that is not a
      // RegionLayer; PointMarkerTool also relies on this for its own picking.
      return this.getLayer() instanceof RegionLayer ? ((RegionLayer)this.getLayer()).shapeLayer.findPingAt(target) : null;
   }

   protected Layer buildLayer() {
      RegionLayer layer = new RegionLayer(this, this.settings.getDataSet());
      return layer.shapeLayer.isEmpty() ? EMPTY_LAYER : layer;
   }
}
