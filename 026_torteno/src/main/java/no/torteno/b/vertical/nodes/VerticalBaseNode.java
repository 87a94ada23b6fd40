package no.torteno.b.vertical.nodes;

import no.torteno.plot.polar.PolarLayer;
import no.torteno.tools.log.Loggable;

/**
 * Declaration of a class that draws content to a vertical plot.
 */
public abstract class VerticalBaseNode extends PolarLayer {
    /**
     * Creates a graphic layer within the scope of a vertical plot.
     * 
     * @param owner The owning plot.
     * @param nodeLoggable The loggable to use for instance metadata.
     */
    protected VerticalBaseNode(VerticalView owner, Loggable nodeLoggable) {
        // The owner type limits these layers to vertical plots.
        super(owner, nodeLoggable);
    }
}
