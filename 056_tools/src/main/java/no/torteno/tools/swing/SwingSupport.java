package no.torteno.tools.swing;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import no.torteno.tools.observable.ObservableValue;

/**
 * Ties Swing components to the values they show.
 */
public final class SwingSupport {

    private SwingSupport() {
    }

    /**
     * Keeps the button's selection and the value equal both ways: clicking sets the value, and a value set
     * elsewhere (on any thread) selects or clears the button.
     */
    public static void bind(AbstractButton button, ObservableValue<Boolean> value) {
        button.setSelected(value.getValue());
        button.addItemListener(_ -> value.setValue(button.isSelected()));
        value.addListener(() -> SwingUtilities.invokeLater(() -> button.setSelected(value.getValue())));
    }

    /** Lets the component take the keyboard focus, which a canvas does not by default. */
    public static void makeFocusable(Component component) {
        component.setFocusable(true);
    }
}
