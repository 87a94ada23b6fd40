package no.torteno.promus.lsss.aspects;

import java.util.Collection;
import java.util.List;

import no.torteno.korona.gui.items.DataItem;
import no.torteno.promus.lsss.school.School;
import no.torteno.tools.tree.Node;

/**
 * A tree node that holds a list of items and can show them in a details view.
 */
public abstract class Section extends Node {

    private final NodeGroup<? extends Section> parent;
    private boolean expanded = false;

    /**
     * Takes its descriptor from the parent group, so the parent must be non-null.
     */
    protected Section(NodeGroup<? extends Section> parent) {
        super(parent.getDescriptor());
        this.parent = parent;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public NodeGroup<? extends Section> getGroup() {
        return parent;
    }

    @Override
    public Collection<? extends Node> getChildren() {
        // In the tree, a section's children are its items.
        return getItems();
    }

    public abstract List<? extends DataItem> getItems();

    /**
     * True when the flag is set or every item is valid.
     */
    public boolean isComplete() {
        // Once expanded is set, the items are not checked. An empty item list also counts as
        // complete.
        if (expanded) {
            return true;
        }

        for (DataItem currentItem : getItems()) {
            if (!currentItem.isValid()) {
                return false;
            }
        }
        return true;
    }

    public DetailsView createDetails() {
        return new DetailsView(this);
    }

    /**
     * Called with a school; the default implementation does nothing.
     *
     * @param school The school.
     */
    public void attach(final School school) { }
}
