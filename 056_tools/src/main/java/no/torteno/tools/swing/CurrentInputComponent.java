/*
 * Stores a commit callback as a client property on an input and, through commitEdit, runs the
 * callback of whichever component holds keyboard focus. An action such as a dialog's OK calls
 * commitEdit first, so text still being typed reaches its value or stops the action.
 */
package no.torteno.tools.swing;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.util.function.BooleanSupplier;

import javax.swing.JComponent;

/**
 * The input component being edited: the one with the keyboard focus. An input whose typed text reaches its
 * value only when committed registers how to commit it, so that an action can first commit what is typed.
 */
public final class CurrentInputComponent {

    private static final String COMMIT_KEY = CurrentInputComponent.class.getName();

    private CurrentInputComponent() {
    }

    /** Registers how the input commits its typed text; the commit answers false when the text is refused. */
    public static void setCommit(JComponent input, BooleanSupplier commit) {
        input.putClientProperty(COMMIT_KEY, commit);
    }

    /**
     * Commits the text typed in the focused input, if it registered a commit.
     *
     * @return false if the text was refused, else true
     */
    public static boolean commitEdit() {
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (focused instanceof JComponent input && input.getClientProperty(COMMIT_KEY) instanceof BooleanSupplier commit) {
            return commit.getAsBoolean();
        }
        // No focus owner, a focus owner that is not a JComponent, or one without a registered
        // commit counts as accepted.
        return true;
    }
}
