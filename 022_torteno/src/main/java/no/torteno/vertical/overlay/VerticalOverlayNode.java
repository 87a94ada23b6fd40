package no.torteno.vertical.overlay;

import no.torteno.omni.node.OverlayLayer;
import no.torteno.tools.node.NodeInfo;

/**
 * Base for overlay layers whose host is a VerticalView.
 */
public abstract class VerticalOverlayNode extends OverlayLayer {

    protected VerticalOverlayNode(VerticalView presenter, NodeInfo hostInfo) {
        super(presenter, hostInfo);
    }
}
