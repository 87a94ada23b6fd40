/*
 * Marker interface, annotated Keep, that declares no methods.
 */
package no.torteno.promus.lsss.echogram.selection;

@no.torteno.tools.annotations.Keep
interface Selectable {
}
