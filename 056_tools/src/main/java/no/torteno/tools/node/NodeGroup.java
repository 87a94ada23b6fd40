/*
 * A Node whose children are a fixed copy of the given nodes, so writing and reading XML recurse
 * into them.
 */
package no.torteno.tools.node;

import java.util.List;

import no.torteno.tools.param.ParameterName;

/**
 * A labelled group of nodes, shown as one node of a tree with the group's nodes under it.
 */
public class NodeGroup extends Node {

    private final List<? extends Node> nodes;

    public NodeGroup(ParameterName label, List<? extends Node> nodes) {
        super(label);
        this.nodes = List.copyOf(nodes);
    }

    @Override
    public List<? extends Node> getChildren() {
        return nodes;
    }
}
