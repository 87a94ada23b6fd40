/*
 * Base type for the vertical view's overlay layers; it passes the view and parameter name to
 * OverlayLayer.
 */
package no.torteno.vertical.overlay;

import no.torteno.omni.node.OverlayLayer;
import no.torteno.tools.param.ParameterName;

public abstract class VerticalOverlayNode extends OverlayLayer {

    protected VerticalOverlayNode(VerticalView presenter, ParameterName hostInfo) {
        super(presenter, hostInfo);
    }
}
