/*
 * Ties a PingOutlineRenderer to a toggle parameter named PingOutline and labelled "Ping outline",
 * so the outline can be shown or hidden like the other ping view layers.
 */
package no.torteno.prombe.lsss.ping;

import no.torteno.tools.graphics.scene.Renderer;
import no.torteno.tools.param.ToggleParameter;

class PingOutlineLayer extends BaseLayer {

    private final PingOutlineRenderer renderer;

    PingOutlineLayer(PingTool tool) {
        super(tool, new ToggleParameter("PingOutline", "Ping outline"));
        this.renderer = new PingOutlineRenderer(this);
    }

    @Override
    Renderer getRenderer() {
        return renderer;
    }

}
