/*
 * Keeps a Viewport built from three PromusMiscConfig settings: along-ship offset, athwart-ship
 * offset and transducer orientation. A change to any of them rebuilds the Viewport and then
 * notifies this cache's own listeners, so callers of getCalibration read a stored value instead of
 * recomputing it.
 */
package no.torteno.promus.lsss.project;

import no.torteno.promus.geometry.Viewport;
import no.torteno.promus.lsss.config.PromusMiscConfig;
import no.torteno.tools.events.ChangeListener;
import no.torteno.tools.events.ListenerList;
import no.torteno.tools.math.vector.Position;

public class CalibrationCache {
   private final PromusMiscConfig model;
   private Viewport calibration;
   private final ListenerList listeners = new ListenerList();

   public CalibrationCache(PromusMiscConfig config) {
      this.model = config;
      // Computed at construction so getCalibration has a value before any setting changes.
      this.calibration = this.computeCalibration();
      // One listener serves all three settings. The field is replaced before listeners fire, so
      // they already see the new Viewport.
      ChangeListener recompute = () -> {
         this.calibration = this.computeCalibration();
         this.listeners.fire();
      };
      config.alongShipOffset.getListeners().addListener(recompute);
      config.athwartShipOffset.getListeners().addListener(recompute);
      config.transducerOrientation.getListeners().addListener(recompute);
   }

   private Viewport computeCalibration() {
      // Depth is always zero; only the horizontal offsets and the orientation come from settings.
      float z = 0.0F;
      float alongShip = this.model.alongShipOffset.getValue();
      float athwartShip = this.model.athwartShipOffset.getValue();
      float orientation = this.model.transducerOrientation.getValue();
      Position position = new Position(alongShip, athwartShip, z);
      return new Viewport(position, orientation);
   }

   public Viewport getCalibration() {
      return this.calibration;
   }

   public ListenerList getListeners() {
      return this.listeners;
   }
}
