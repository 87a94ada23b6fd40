package no.torteno.vertical.nodes;

import no.torteno.omni.node.MapLayer;
import no.torteno.tools.parameter.Name;

/**
 * Base class of the layers drawn in a {@link VerticalViewNode}.
 */
public abstract class AbstractVerticalNode extends MapLayer
{

    /**
     * Narrows the view type to VerticalViewNode, so these layers can only be attached to a
     * vertical view.
     */
    protected AbstractVerticalNode(final VerticalViewNode view, Name name)
    {
        super(view, name);
    }
    
}
