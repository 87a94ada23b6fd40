/*
 * Base for tree nodes that group sections: subclasses create new sections, and the group shows its
 * children through a child-list node. Two derived trees split those same children into a hidden
 * set and the rest. Each group also carries its own observer list.
 */
package no.torteno.promus.lsss.aspects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import no.torteno.tools.observer.ObserverList;
import no.torteno.tools.tree.ChildListNode;
import no.torteno.tools.tree.CompositeNode;
import no.torteno.tools.tree.Node;
import no.torteno.tools.tree.NodeDescriptor;

/**
 * A tree node that creates child <code>Section</code> objects.
 */
public abstract class NodeGroup<T extends Section> extends Node {

    private final ObserverList observers = new ObserverList();

    protected NodeGroup(NodeDescriptor root) {
        super(root);
    }

    public boolean isGroup() {
        return true;
    }

    public abstract T createSection();

    @Override
    public Collection<? extends Node> getChildren() {
        // Each call wraps this group in a new ChildListNode instead of reusing one.
        return Collections.singletonList(new ChildListNode(this));
    }

    /**
     * Return the children that are left out of the filtered tree.  None by
     * default.
     */
    protected Collection<? extends Node> getHiddenChildren() {
        return Collections.emptyList();
    }

    private Collection<? extends Node> getFilteredChildren() {
        List<Node> filteredNodes = new ArrayList<>();
        Collection<? extends Node> skip = getHiddenChildren();

        // The raw cast is needed because getNodes returns an untyped list. The hidden set is
        // tested with contains, so filtering depends on how the nodes define equals.
        for (Node node : (List<Node>) (List) new ChildListNode(this).getNodes()) {
            if (!skip.contains(node)) {
                filteredNodes.add(node);
            }
        }

        return filteredNodes;
    }

    /**
     * Returns a node holding the children from <code>getHiddenChildren()</code>.
     */
    public Node createHiddenTree() {
        // Both derived trees reuse this group's descriptor, so they differ only in which children
        // they hold.
        return new CompositeNode(getDescriptor(), getHiddenChildren());
    }

    public Node createFilteredTree() {
        return new CompositeNode(getDescriptor(), getFilteredChildren());
    }

    public ObserverList getObservers() {
        return observers;
    }
}
