/*
 * Base for layers drawn on an OmniScene; getScene casts the view back to that type.
 */
package no.torteno.omni.node.shape;

import no.torteno.omni.node.OverlayLayer;
import no.torteno.tools.param.ParameterName;

public abstract class OmniNode extends OverlayLayer {

    protected OmniNode(OmniScene host, ParameterName info) {
        super(host, info);
    }

    protected OmniScene getScene() {
        return (OmniScene) getView();
    }
}
