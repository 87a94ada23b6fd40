package no.torteno.prombe.lsss.layer;

import no.torteno.tools.graphics.Camera;
import no.torteno.tools.math.geometry.Transform;
import no.torteno.tools.math.geometry.Vector3;
import no.torteno.tools.render.scene.PerspectiveCamera;

/**
 * Adapter that exposes the host's camera transform and centre through the
 * {@link Camera} interface consumed by the canvas mouse controller
 * ({@link no.torteno.tools.graphics.CameraMouseController}).
 */
class ViewerControl implements Camera {
  final OverlayHost viewer;
  final PerspectiveCamera canvas;
  private boolean interacting;

  ViewerControl(ViewPanel vp, OverlayHost viewer, PerspectiveCamera canvas) {
    this.viewer = viewer;
    this.canvas = canvas;
  }

  @Override
  public Transform getTransform() {
    // The transform is read from and written to the host camera, so controller changes move the
    // view directly.
    return viewer.getCamera().getTransform();
  }

  @Override
  public void setTransform(Transform transform) {
    viewer.getCamera().setTransform(transform);
  }

  @Override
  public Vector3 getPivot() {
    return viewer.getCenter();
  }

  @Override
  public boolean isInteracting() {
    return interacting;
  }

  @Override
  public void setInteracting(boolean interacting) {
    this.interacting = interacting;
  }

  @Override
  public void requestRedraw() {
    // Repaints the canvas after each change.
    canvas.repaint();
  }
}
