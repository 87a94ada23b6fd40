package no.torteno.promus.lsss.engine;

import no.torteno.promus.common.geometry.TransducerPlacement;
import no.torteno.promus.lsss.config.PromusMiscConf;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.listener.ListenerList;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Holds the transducer placement built from the offset and orientation settings and rebuilds it
 * whenever one of those settings changes.
 */
public final class ViewTransform {

  private final PromusMiscConf settings;

  private TransducerPlacement transform;

  private final ListenerList listeners = new ListenerList();

  public ViewTransform(PromusMiscConf settings) {
    this.settings = settings;
    transform = buildTransform();

    // The field is replaced before listeners fire, so listeners that call getTransform see the new
    // placement.
    Listener listener = () -> {
      transform = buildTransform();
      listeners.fire();
    };
    settings.alongShipOffset.changes().add(listener);
    settings.athwartShipOffset.changes().add(listener);
    settings.transducerOrientation.changes().add(listener);
  }

  private TransducerPlacement buildTransform() {
    // Only horizontal offsets are configurable; the vertical offset is always zero.
    float vertical = 0;
    float along = settings.alongShipOffset.getFloat();
    float athwart = settings.athwartShipOffset.getFloat();
    float orientation = settings.transducerOrientation.getFloat();

    Vector3 off3dNew = new Vector3(along, athwart, vertical);

    return new TransducerPlacement(off3dNew, orientation);
  }

  public TransducerPlacement getTransform() {
    return transform;
  }

  public ListenerList getListeners() {
    return listeners;
  }
}
