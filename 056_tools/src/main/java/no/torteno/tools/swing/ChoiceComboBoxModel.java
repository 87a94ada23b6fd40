/*
 * Fills a DefaultComboBoxModel with the values in iteration order, then selects the given one.
 */
package no.torteno.tools.swing;

import java.util.Collection;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model of a choice's values, starting at the chosen one.
 */
public class ChoiceComboBoxModel<T> extends DefaultComboBoxModel<T> {

    public ChoiceComboBoxModel(T selected, Collection<? extends T> values) {
        for (T value : values) {
            addElement(value);
        }
        // Set last, since adding the first element to the empty model selects it.
        setSelectedItem(selected);
    }
}
