/*
 * Holds the settings that one panel's property editors read while building their fields. It is
 * filled once at construction and offers no way to change them afterwards.
 */
package no.torteno.tools.l.ui.editor;

import java.util.function.Function;

import no.torteno.tools.param.Parameter;
import no.torteno.tools.ui.HorizontalAlignment;

/**
 * What the property editors of one panel share: the width of their text fields, how each item's text is
 * aligned, whether items are laid out inline and whether they may be edited.
 */
public class EditorContext {

    /**
     * Width in columns of the text fields and areas, passed to the JTextArea constructor by the
     * area editors.
     */
    private final int columns;
    private final boolean inline;
    /**
     * Chooses each parameter's text alignment; editors receive the function itself and apply it
     * item by item.
     */
    private final Function<Parameter<?>, HorizontalAlignment> alignment;

    public EditorContext(int columns, boolean inline, Function<Parameter<?>, HorizontalAlignment> alignment) {
        this.columns = columns;
        this.inline = inline;
        this.alignment = alignment;
    }

    public int getColumns() {
        return columns;
    }

    public Function<Parameter<?>, HorizontalAlignment> getAlignment() {
        return alignment;
    }

    /**
     * Whether the item's value label shares the editor's cell instead of having a column of its own.
     */
    public boolean isInline(Parameter<?> item) {
        // The item is not consulted, so every item gets the panel-wide flag given at construction.
        return inline;
    }

    public boolean isEnabled(Parameter<?> item) {
        // Editability comes from the parameter itself, so it can differ from item to item.
        return item.isEnabled();
    }
}
