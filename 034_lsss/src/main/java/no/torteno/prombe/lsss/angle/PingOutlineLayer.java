package no.torteno.prombe.lsss.angle;

import no.torteno.tools.graphics.scene.Renderer;
import no.torteno.tools.parameters.ToggleParameter;

final class PingOutlineLayer extends OverlayLayer {
  /**
   * The renderer reads config, geometry and screen back through this layer on every draw.
   */
  private final PingOutlineRenderer renderer = new PingOutlineRenderer(this);

  PingOutlineLayer(PingDisplay parent) {
    super(parent, new ToggleParameter("PingOutline", "Ping outline"));
  }

  @Override
  Renderer getRenderer() {
    return renderer;
  }
}
