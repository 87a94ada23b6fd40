/*
 * Passes fixed settings to EditorContext, with every item aligned left, and adds the 30-column
 * width FieldFactory gives directory text fields.
 */
package no.torteno.tools.config.form.fields;

import no.torteno.tools.l.ui.editor.EditorContext;
import no.torteno.tools.ui.HorizontalAlignment;

/**
 * The sizes of the fields a {@link FieldFactory} makes: six columns for a single value.
 */
public class FieldStyle extends EditorContext {

    public FieldStyle() {
        super(6, false, item -> HorizontalAlignment.LEFT);
    }

    /**
     * Columns of a text field for a directory.
     */
    public int getDirectoryColumns() {
        return 30;
    }
}
