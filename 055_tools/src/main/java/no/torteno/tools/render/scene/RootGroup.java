/*
 * Top group of a camera's scene; it answers findCamera directly and turns invalidation into a
 * repaint request.
 */
package no.torteno.tools.render.scene;

final class RootGroup extends GroupNode {

  private final Camera camera;

  RootGroup(Camera camera) {
    this.camera = camera;
  }

  @Override
  Camera findCamera() {
    return camera;
  }

  @Override
  public void invalidate() {
    camera.requestRepaint();
  }
}
