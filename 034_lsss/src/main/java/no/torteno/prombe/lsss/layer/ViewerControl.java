package no.torteno.prombe.lsss.layer;

import no.torteno.tools.gl.OrbitTarget;
import no.torteno.tools.gl.scene.GlView;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Vector3;

/**
 * Adapter that exposes the host's camera rotation and centre through the
 * {@link OrbitTarget} interface consumed by the canvas mouse controller
 * ({@link no.torteno.tools.gl.OrbitController}).
 */
class ViewerControl implements OrbitTarget {
  final OverlayHost viewer;
  final GlView canvas;

  ViewerControl(ViewPanel vp, OverlayHost viewer, GlView canvas) {
    this.viewer = viewer;
    this.canvas = canvas;
  }

  @Override
  public Rotation getRotation() {
    // Rotation is read from and written to the host camera, so controller changes move the view
    // directly.
    return viewer.getCamera().getRotation();
  }

  @Override
  public void setRotation(Rotation quat) {
    viewer.getCamera().setRotation(quat);
  }

  @Override
  public Vector3 getCenter() {
    return viewer.getCenter();
  }

  @Override
  public boolean isActive() {
    // Always active; setActive is ignored, so the controller cannot switch this target off.
    return true;
  }

  @Override
  public void setActive(boolean active) {
    // Ignored.
  }

  @Override
  public void refresh() {
    // Repaints the canvas after each rotation change.
    canvas.refresh();
  }
}
