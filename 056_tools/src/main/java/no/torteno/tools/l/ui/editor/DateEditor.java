/*
 * Edits a date parameter through the same text field as any ValueEditor and adds no behaviour of
 * its own.
 */
package no.torteno.tools.l.ui.editor;

import no.torteno.tools.param.DateParameter;

/**
 * Property editor for dates, entered as YYYY-MM-DD.
 */
public class DateEditor extends ValueEditor {

    public DateEditor(DateParameter item, EditorContext context) {
        super(item, context);
    }
}
