package no.torteno.tools.param;

import java.util.Collection;

/**
 * Groups a collection of parameter nodes at the same level. They are persisted to XML inside a grouping element
 * named after this node.
 */
public class ParameterCollection extends ParameterNode {

    /**
     * Stored by reference, not copied, so later changes to the given collection show in
     * getChildren and in saved XML.
     */
    private final Collection<? extends ParameterNode> children;

    public ParameterCollection(ParameterName key, Collection<? extends ParameterNode> children) {
        super(key);
        this.children = children;
    }

    @Override
    public Collection<? extends ParameterNode> getChildren() {
        return children;
    }

}
