/*
 * Item collection with a current selection. Its select method merges a new set into the selection
 * according to the mouse event's modifier keys.
 */
package no.torteno.tools.chart;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import no.torteno.tools.MathUtils;

public interface SelectionModel<T> {

    public Collection<T> getItems();

    public Set<T> getSelection();

    public void setSelection(Set<T> selection);

    /**
     * Control toggles each given item and Shift adds the items to the current selection. With
     * neither key, the given set replaces the selection. Control takes priority when both are
     * held.
     */
    default void select(Set<T> selection, MouseEvent e) {
        Set<T> combined;
        if (e.isControlDown()) {
            combined = new HashSet<>(this.getSelection());
            MathUtils.toggle(combined, selection); // Flip selection.
        } else if (e.isShiftDown()) {
            combined = new HashSet<>(this.getSelection());
            combined.addAll(selection); // Add to selection.
        } else {
            combined = selection;
        }
        this.setSelection(combined);
    }

}
