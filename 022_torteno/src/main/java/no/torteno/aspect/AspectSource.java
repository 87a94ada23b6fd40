package no.torteno.aspect;

import no.torteno.tools.param.ParameterName;
import no.torteno.tools.node.Node;

/**
 * A factory for {@link AspectResult results}. One per aspect, providing its
 * label.
 */
public abstract class AspectSource extends Node {
    /**
     * Every result created from this source takes this label.
     */
    protected AspectSource(ParameterName name) {
        super(name);
    }

    /** A new aspect result instance. */
    abstract public AspectResult getResult();
}
