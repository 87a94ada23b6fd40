/*
 * Empty package-private interface that carries only the annotation no.torteno.tools.a.a.
 */
package no.privenix.lsss.display;

@no.torteno.tools.a.a
interface DisplayMarker {
}
