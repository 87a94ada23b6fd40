/*
 * Draws the blind zone as an overlay on the ping display. The layer owns a renderer node and
 * requests a repaint whenever the blind-zone value in the transducer settings changes. The
 * renderer reads that value at draw time.
 */
package no.torteno.prombe.lsss.angle;

import no.torteno.tools.event.ListenerRegistry;
import no.torteno.tools.render.scene.SceneNode;
import no.torteno.tools.param.ParameterName;

final class BlindZoneLayer
extends OverlayLayer {
    private final BlindZoneRenderer renderer = new BlindZoneRenderer(this);

    BlindZoneLayer(PingDisplay owner) {
        super(owner, new ParameterName("BlindZone", "Blind zone"));
    }

    @Override
    SceneNode getRenderer() {
        return this.renderer;
    }

    protected void registerListeners(ListenerRegistry subs) {
        subs.register(this::requestRedraw, this.getScreen().getEngine().getTransducerSettings().blindZone.changes());
    }
}
