/*
 * Empty package-private interface that carries only the annotation no.torteno.tools.a.a.
 */
package no.privenix.lsss.analysis;

@no.torteno.tools.a.a
interface StatisticsMarker {
}
