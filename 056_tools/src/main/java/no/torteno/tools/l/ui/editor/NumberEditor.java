/*
 * Edits a number parameter as text. The cast hands the parameter to ValueEditor's constructor,
 * which takes a ValueParameter.
 */
package no.torteno.tools.l.ui.editor;

import no.torteno.tools.param.NumberParameter;
import no.torteno.tools.param.ValueParameter;

/**
 * Property editor for numbers, entered as text.
 */
public class NumberEditor extends ValueEditor {

    public NumberEditor(NumberParameter item, EditorContext context) {
        super((ValueParameter<?>) item, context);
    }
}
