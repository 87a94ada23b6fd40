/*
 * Static helpers that bind buttons and parameters to observable values and adjust components,
 * actions and windows. Each bind copies the current value first, so both sides agree before any
 * listener fires, then adds listeners that carry later changes across.
 */
package no.torteno.tools.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import no.torteno.tools.observable.ObservableValue;
import no.torteno.tools.param.ValidatedParameter;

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
        // The value must not be null, as it is unboxed here.
        button.setSelected(value.getValue());
        // Fires on every item state change, so setSelected from the value listener below also
        // writes the same value back.
        button.addItemListener(_ -> value.setValue(button.isSelected()));
        // Queued on the event thread because the value may change on any thread and Swing
        // components must be touched there.
        value.addListener(() -> SwingUtilities.invokeLater(() -> button.setSelected(value.getValue())));
    }

    /**
     * Keeps the value and the parameter equal both ways, starting from the value: a choice in the parameter
     * sets the value, and a value set elsewhere sets the parameter.
     */
    public static <T> void bind(ObservableValue<T> value, ValidatedParameter<T> parameter) {
        parameter.setValue(value.getValue());
        parameter.addListener(value::setValue);
        value.addListener(() -> parameter.setValue(value.getValue()));
    }

    /**
     * Keeps the target parameter equal to the source, starting from the source's value: each change of the source
     * sets the target.
     */
    public static <T> void bind(ValidatedParameter<T> target, ValidatedParameter<T> source) {
        target.setValue(source.getValue());
        source.addListener(target::setValue);
    }

    /** Lets the component take the keyboard focus, which a canvas does not by default. */
    public static void makeFocusable(Component component) {
        component.setFocusable(true);
    }

    /** A read-only text view: fixed-width font, so the columns of a text table line up. */
    public static void configureTextArea(JTextArea textArea) {
        // Keeps the current point size and only swaps the family to monospaced.
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
    }

    /** An action that runs r. */
    public static Action action(Runnable r) {
        return new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                r.run();
            }
        };
    }

    /** The window holding the component, or null when it is not shown in one. */
    public static Window getWindow(Component component) {
        // A window is its own answer; otherwise the nearest window ancestor is returned.
        return component instanceof Window window ? window : SwingUtilities.getWindowAncestor(component);
    }

    /** Grows the window by the given number of pixels. */
    public static void enlarge(Window window, int width, int height) {
        // Negative numbers shrink it.
        window.setSize(window.getWidth() + width, window.getHeight() + height);
    }

    /** Shrinks and moves the window so that it lies inside the screen's usable area. */
    public static void fitToScreen(Window window) {
        if (GraphicsEnvironment.isHeadless())
            return;
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Rectangle bounds = window.getBounds();
        // Shrinks first, so the position clamp below always has room to fit the window.
        bounds.width = Math.min(bounds.width, screen.width);
        bounds.height = Math.min(bounds.height, screen.height);
        // Example: screen x 0, width 1920, window width 800 at x 1500: min(1500, 1120) = 1120,
        // then max(0, 1120) keeps it, so the right edge lands at 1920.
        bounds.x = Math.max(screen.x, Math.min(bounds.x, screen.x + screen.width - bounds.width));
        bounds.y = Math.max(screen.y, Math.min(bounds.y, screen.y + screen.height - bounds.height));
        window.setBounds(bounds);
    }
}
