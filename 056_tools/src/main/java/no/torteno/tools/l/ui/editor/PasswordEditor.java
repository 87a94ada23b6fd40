/*
 * Edits a PasswordParameter through a single password field. Its text is written back to the
 * parameter on Enter and whenever validity is checked. refresh copies the stored password text
 * into the field and reapplies enabled, visible and tooltip state.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

import no.torteno.tools.param.PasswordParameter;
import no.torteno.tools.ui.GridBagHelper;

/**
 * Property editor for password parameters.
 */
public class PasswordEditor extends PropertyEditor<PasswordParameter> {

    private final JPasswordField passwordField = new NoShrinkPasswordField(this);

    public PasswordEditor(PasswordParameter item, EditorContext context) {
        super(item, context);
        passwordField.setColumns(context.getColumns());
        passwordField.setHorizontalAlignment(context.getAlignment().apply(item).getHorizontalAlignment());
        passwordField.addFocusListener(new PasswordFocusListener(this));
        passwordField.addActionListener((ActionEvent evt) -> {
            commitPassword();
        });
    }

    final void commitPassword() {
        // Each call builds a new String from the field's character array and sets it, even when
        // nothing changed.
        getItem().setPassword(new String(passwordField.getPassword()));
    }

    @Override
    public void layoutEditor(GridBagHelper gridBag) {
        addTitleLabel(gridBag);
        layout(gridBag, passwordField);
    }

    @Override
    public void refresh() {
        passwordField.setText(getItem().getPasswordText());
        setComponents(passwordField);
    }

    @Override
    public JComponent getComponent() {
        return passwordField;
    }

    @Override
    public boolean isValid() {
        // Validation never fails, but it first commits, so the parameter holds what was typed.
        commitPassword();
        return true;
    }

}
