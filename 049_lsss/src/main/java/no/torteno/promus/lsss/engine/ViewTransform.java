/*
 * Keeps the current geometric transform built from the miscellaneous settings: the along-ship and
 * athwart-ship offsets form the translation with zero vertical offset, and the transducer
 * orientation forms a rotation about the z axis. Any change to one of these three settings
 * rebuilds the transform and fires it to the listeners.
 */
package no.torteno.promus.lsss.engine;

import no.torteno.promus.lsss.config.PromusMiscConf;
import no.torteno.tools.observable.Listener;
import no.torteno.tools.progress.Observable;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;

public final class ViewTransform {

  private final PromusMiscConf settings;

  private Transform transform;

  private final Observable<Transform> listeners = new Observable<>();

  public ViewTransform(PromusMiscConf settings) {
    this.settings = settings;
    transform = buildTransform();

    // One listener serves all three settings, and the field is replaced before firing, so
    // listeners calling getTransform see the new value.
    Listener listener = () -> {
      transform = buildTransform();
      listeners.fire(transform);
    };
    settings.alongShipOffset.changes().add(listener);
    settings.athwartShipOffset.changes().add(listener);
    settings.transducerOrientation.changes().add(listener);
  }

  private Transform buildTransform() {
    float vertical = 0;
    float along = settings.alongShipOffset.getFloat();
    float athwart = settings.athwartShipOffset.getFloat();
    float orientation = settings.transducerOrientation.getFloat();

    Vector3 off3dNew = new Vector3(along, athwart, vertical);

    // The orientation value is passed unchanged as the angle of a rotation about the vertical axis
    // (0, 0, 1).
    return new Transform(off3dNew, Rotation.fromAxisAngle(orientation, new Vector3(0, 0, 1)));
  }

  public Transform getTransform() {
    return transform;
  }

  public Observable<Transform> getListeners() {
    return listeners;
  }
}
