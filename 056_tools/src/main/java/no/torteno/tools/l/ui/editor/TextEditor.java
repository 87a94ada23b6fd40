/*
 * Wraps a formatted text field that shows a ValueParameter's formatted value and writes typed text
 * back to it. Enter, focus loss and validateValue all go through commit, which parses the text
 * into the parameter and then refreshes the field from the parameter's formatting. On a parse
 * error it shows the error, restores the last good text and requests focus back.
 */
package no.torteno.tools.l.ui.editor;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.text.DefaultFormatter;

import no.torteno.tools.param.ParameterException;
import no.torteno.tools.param.ValueParameter;

class TextEditor extends EditorField {

    final ValueParameter<?> item;
    final EditorContext context;
    final JFormattedTextField field = new NoShrinkTextField(this, "");
    private boolean committing;

    TextEditor(ValueParameter<?> item, EditorContext context) {
        this.item = item;
        this.context = context;
        ((DefaultFormatter) field.getFormatter()).setOverwriteMode(false);
        field.setColumns(context.getColumns());
        field.setHorizontalAlignment(context.getAlignment().apply(item).getHorizontalAlignment());
        field.addActionListener((ActionEvent evt) -> {
            commit();
        });
        field.addFocusListener(new TextFocusListener(this));
        refresh();
    }

    JFormattedTextField getField() {
        return field;
    }

    @Override
    void refresh() {
        updateText();
        updateTooltip();
    }

    /**
     * Updates text using the parameter.
     */
    private void updateText() {
        String formatted = item.formatValue();
        // Skipping identical text avoids replacing the document content and moving the caret
        // needlessly.
        if (!Objects.equals(field.getText(), formatted)) {
            field.setText(formatted);
        }
    }

    /**
     * Updates the tooltip using the parameter.
     */
    private void updateTooltip() {
        String help = item.getHelpText();
        if (help != null) {
            field.setToolTipText("<html>" + help);
        } else {
            field.setToolTipText(null);
        }
    }

    final boolean commit() {
        // Any call made while a commit is running, such as one from focus events triggered inside
        // it, returns false without touching the parameter.
        if (committing) {
            return false; // Prevents reentrance
        }
        String text = field.getText();
        // Text that equals the current formatted value is not parsed again, for example untouched
        // text after a refresh.
        if (text.equals(item.formatValue())) {
            return true; // No changes
        }
        committing = true;
        try {
            item.setText(text);
            refresh();
            return true;
        } catch (ParameterException ex) {
            EditorUtil.showError(ex, field);
            refresh();
            field.requestFocusInWindow();
            return false;
        } finally {
            committing = false;
        }
    }

    @Override
    public boolean validateValue() {
        return commit();
    }

    @Override
    JComponent getComponent() {
        return getField();
    }
}
