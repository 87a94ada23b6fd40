/*
 * Lists three modes, GROW, REGROW and EDIT, with no behaviour of their own.
 */
package no.torteno.promus.lsss.ui.summary;

public enum EditMode {
    GROW,
    REGROW,
    EDIT

}
