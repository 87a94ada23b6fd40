/*
 * Combo box model over a list held by ItemListModel, with the current selection stored separately
 * as a plain Object. Selection changes are reported to list listeners only when the new value
 * differs from the old one.
 */
package no.torteno.tools.ui;

import java.util.List;
import java.util.Objects;

import javax.swing.ComboBoxModel;

import org.jetbrains.annotations.Nullable;

public class ListComboBoxModel<T> extends ItemListModel<T> implements ComboBoxModel<T> {

    @Nullable
    private Object item;

    public ListComboBoxModel(@Nullable T item, List<T> items) {
        this(item, items, true);
    }

    /**
     * With ensureValid, a starting item missing from the list is replaced by the first element, or
     * by null if the list is empty; for example, item "x" with list [a, b] selects a. Without it,
     * any item is kept as given.
     */
    public ListComboBoxModel(@Nullable T item, List<T> items, boolean ensureValid) {
        super(items);
        if (ensureValid && !items.contains(item)) {
            if (!items.isEmpty()) {
                this.item = items.get(0);
            } else {
                this.item = null;
            }
        } else {
            this.item = item;
        }
    }

    @Override
    public void setSelectedItem(Object anItem) {
        if (!Objects.equals(this.item, anItem)) {
            item = anItem;
            // An event with indexes -1, -1 is how a Swing combo box learns that the selection
            // changed; setting an equal value fires nothing.
            fireContentsChanged(this, -1, -1);
        }
    }

    @Override
    @Nullable
    public Object getSelectedItem() {
        return item;
    }
}
