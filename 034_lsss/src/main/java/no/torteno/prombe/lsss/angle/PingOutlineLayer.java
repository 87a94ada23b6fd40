/*
 * Overlay layer, toggled by a "Ping outline" parameter, whose only scene node is a renderer that
 * reads settings back from it.
 */
package no.torteno.prombe.lsss.angle;

import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.param.ParameterName;

final class PingOutlineLayer extends OverlayLayer {
  private final PingOutlineRenderer renderer = new PingOutlineRenderer(this);

  PingOutlineLayer(PingDisplay parent) {
    super(parent, new ParameterName("PingOutline", "Ping outline"));
  }

  @Override
  SceneNode getRenderer() {
    return renderer;
  }
}
