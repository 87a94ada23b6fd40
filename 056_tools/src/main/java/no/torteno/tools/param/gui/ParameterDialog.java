/*
 * Shows a parameter form in a modal OK/Cancel dialog built from a JOptionPane and reports whether
 * it was accepted. show() reopens the same dialog until the user cancels or closes it, or presses
 * OK and CurrentInputComponent.commitEdit accepts the text in the focused input, so the form must
 * be given through content() before show() is called.
 */
package no.torteno.tools.param.gui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import no.torteno.tools.swing.CurrentInputComponent;

import org.jetbrains.annotations.Nullable;

/**
 * A modal OK/Cancel dialog around a parameter form. OK first commits the text typed in the focused input; text
 * that is refused keeps the dialog open.
 */
public class ParameterDialog {
    @Nullable private final Component parent;
    private final String title;
    @Nullable private JComponent content;

    /**
     * @param parameters what the form edits
     */
    public ParameterDialog(@Nullable Component parent, String title, Object parameters) {
        this.parent = parent;
        this.title = title;
    }

    public ParameterDialog content(JComponent content) {
        this.content = content;
        return this;
    }

    /** Shows the dialog and waits; true when it was accepted. */
    public boolean show() {
        JOptionPane pane = new JOptionPane(content, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(parent, title);
        boolean accepted;
        do {
            // Clears the answer of the previous round, so only a choice made in this round is
            // read.
            pane.setValue(JOptionPane.UNINITIALIZED_VALUE);
            dialog.setVisible(true);
            accepted = Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue());
        } while (accepted && !CurrentInputComponent.commitEdit());
        dialog.dispose();
        return accepted;
    }
}
