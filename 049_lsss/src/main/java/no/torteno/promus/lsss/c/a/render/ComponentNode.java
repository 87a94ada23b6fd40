package no.torteno.promus.lsss.c.a.render;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.util.value.Value;
import no.torteno.promus.lsss.grow.School;
import no.torteno.tools.node.Node;

/**
 * A node created by a section, with items as children.
 */
public abstract class ComponentNode extends Node {

    /**
     * This owner is also where the node's context comes from, so it must not be null.
     */
    private final Section<? extends ComponentNode> owner;
    /**
     * Starts false, so validity depends on the children until setEnabled(true) is called.
     */
    private boolean enabled = false;

    protected ComponentNode(Section<? extends ComponentNode> owner) {
        super(owner.getContext());
        this.owner = owner;
    }

    /**
     * When set, {@link #isValid()} returns true regardless of the children.
     *
     * @param value true to always report this node as valid
     */
    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Get the section that owns this node.
     *
     * @return the owner
     */
    public Section<? extends ComponentNode> getOwner() {
        return owner;
    }

    /**
     * The tree view shows the item children directly as sub-nodes.
     */
    @Override
    public Collection<? extends Node> getSubNodes() {
        return getChildren();
    }

    /**
     * Get the children of this node.
     */
    public abstract List<? extends Value> getChildren();

    /**
     * Check if all children of this node are valid.
     */
    public boolean isValid() {
        // The enabled override comes first, so invalid children are never consulted.
        if (enabled) {
            return true;
        }
        // A node with no children counts as valid.
        for (Value m : getChildren()) {
            if (!m.isValid()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Create a detail panel for this node.
     *
     * @return the new panel
     */
    public DetailPanel createDetailPanel() {
        return new DetailPanel(this);
    }

    /**
     * Apply this node to the given school. Does nothing by default.
     *
     * @param model the model to apply on
     */
    public void apply(School model) {
    }
}
