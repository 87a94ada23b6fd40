/*
 * Draws a small circle on the map at the position of the ping held in the engine's depth
 * selection, and lets a mouse event choose a new one. Picking goes through
 * RegionEditTool.findPointAt, so a ping is only found while that tool has built a RegionLayer. The
 * layer is rebuilt whenever the map view or the selection's sample changes.
 */
package no.torteno.promus.lsss.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.gui.Layer;
import no.torteno.lsss.gui.ToolContext;
import no.torteno.lsss.gui.map.MapOverlay;
import no.torteno.lsss.gui.map.tools.MapTool;
import no.torteno.promus.lsss.PromusApplication;
import no.torteno.promus.lsss.engine.core.DepthSelection;
import no.torteno.tools.geo.GeoPosition;
import no.torteno.tools.graphics.GraphicsUtils;
import no.torteno.tools.graphics.Palette;
import no.torteno.tools.listening.ListenerRegistry;

public final class PointMarkerTool extends MapTool {
   /**
    * The palette accent colour with alpha 128 of 255, so it is drawn about half transparent; it is
    * assigned in the static block at the end of the class.
    */
   public static final Color HIGHLIGHT_COLOR;
   private static final float POINT_RADIUS = 4.0F;
   private final Supplier<RegionEditTool> pickerSupplier = this.toolSupplier(RegionEditTool.class);
   private final DepthSelection pointStore;

   public PointMarkerTool(ToolContext<PromusApplication> owner, MapOverlay overlay) {
      super(owner, overlay);
      this.pointStore = ((PromusApplication)owner.getApplication()).getEngine().getDepthSelection();
   }

   protected void bindListeners(ListenerRegistry binder) {
      binder.triggerOn(this.getRefreshTrigger(), List.of(this.getMapView().getViewChanges(), this.pointStore.getSampleObservable()));
   }

   protected Layer buildLayer() {
      Ping point = this.pointStore.getDepth();
      // No layer is drawn when nothing is selected, when the ping has no position, or when that
      // position lies outside the visible geographic bounds.
      if (point == null) {
         return EMPTY_LAYER;
      } else {
         GeoPosition position = point.getPosition();
         if (position == null) {
            return EMPTY_LAYER;
         } else if (!this.getMapView().getGeoBounds().contains(position)) {
            return EMPTY_LAYER;
         } else {
            Ellipse2D.Float shape = new Ellipse2D.Float();
            GraphicsUtils.setCircle(shape, this.getMapView().getProjection().project(position), 4.0);
            return new PointMarkerLayer(this, shape);
         }
      }
   }

   public void applyCursor() {
      this.setToolCursor(Cursor.getPredefinedCursor(13));
   }

   public void selectPointAt(MouseEvent event) {
      Ping ping = this.pickerSupplier.get().findPointAt(event.getPoint());
      // The lookup result is stored even when it is null, unlike RegionEditTool.onMouseClick,
      // which ignores misses.
      this.pointStore.setDepth(ping);
   }

   static {
      HIGHLIGHT_COLOR = new Color(Palette.ACCENT.getRed(), Palette.ACCENT.getGreen(), Palette.ACCENT.getBlue(), 128);
   }
}
