package no.torteno.tools.selection;

/**
 * How picked items change a selection.
 */
public enum SelectionMode {
    /** The items join the selection. */
    ADD,
    /** The items become the selection. */
    REPLACE,
    /** The items leave the selection. */
    REMOVE
}
