/*
 * Layer that draws the transducer blind zone through BlindZoneRenderer, switched by a "BlindZone"
 * setting.
 */
package no.torteno.prombe.lsss.ping;

import no.torteno.tools.event.Listener;
import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.gl.render.Renderer;
import no.torteno.tools.settings.SettingInfo;

class BlindZoneLayer extends BaseLayer {

  private final BlindZoneRenderer renderer = new BlindZoneRenderer(this);

  BlindZoneLayer(PingTool tool) {
    super(tool, new SettingInfo("BlindZone", "Blind zone"));
  }

  @Override
  Renderer getRenderer() {
    return renderer;
  }

  @Override
  protected void registerListeners(ListenerRegistry l) {
    // The renderer reads the blind-zone value at draw time, so a change to it only needs a
    // repaint.
    l.register(getContext().getEngine().getTransducerSettings().blindZone.getChanges(), (Listener) this::requestRedraw);
  }
}
