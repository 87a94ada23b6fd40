/*
 * Declares an empty interface annotated as this package's PackageMarker.
 */
package no.torteno.promus.lsss.stress;

@no.torteno.tools.annotations.PackageMarker
interface StressMarker {
}
