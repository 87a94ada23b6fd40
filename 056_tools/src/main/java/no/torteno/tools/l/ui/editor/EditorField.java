/*
 * Base for the text fields behind property editors: refresh copies the parameter's value into the
 * field, and validateValue copies the field's text back.
 */
package no.torteno.tools.l.ui.editor;

import javax.swing.JComponent;

/**
 * A field that edits the value of a parameter, used by property editors.
 */
abstract class EditorField {

    /**
     * Shows the parameter's value in the field.
     */
    abstract void refresh();

    /**
     * Commits the field's text to the parameter.
     *
     * @return whether the parameter accepted it
     */
    public abstract boolean validateValue();

    /**
     * The Swing component that the owning editor places in its layout.
     */
    abstract JComponent getComponent();
}
