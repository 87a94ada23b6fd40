package no.torteno.b.omni.nodes;

import no.torteno.plot.polar.PolarLayer;
import no.torteno.tools.log.Loggable;

/**
 * Declaration of a class that draws content to an omni plot.
 */
public abstract class OmniBaseNode extends PolarLayer {
    /**
     * Creates a graphic layer within the scope of an omni plot.
     * 
     * @param owner The owning plot.
     * @param nodeLoggable The loggable to use for instance metadata.
     */
    protected OmniBaseNode(OmniView owner, Loggable nodeLoggable) {
        // The owner type limits these layers to omni plots.
        super(owner, nodeLoggable);
    }
}
