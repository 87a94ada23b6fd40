/*
 * Names three grow modes, GROW, REGROW and EDIT, with no fields or behaviour.
 */
package no.torteno.promus.lsss.echogram.storage;

enum GrowMode {
    GROW,
    REGROW,
    EDIT;
}
