package no.torteno.omni.node.shape;

import no.torteno.omni.node.OverlayLayer;
import no.torteno.tools.node.NodeInfo;

/**
 * Base that ties an overlay to an OmniScene host.
 */
public abstract class OmniNode extends OverlayLayer {

    protected OmniNode(OmniScene host, NodeInfo info) {
        super(host, info);
    }
}
