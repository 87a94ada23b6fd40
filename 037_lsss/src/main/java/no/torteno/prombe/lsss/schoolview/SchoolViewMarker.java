/*
 * Declares an empty package-private interface carrying the Marker annotation.
 */
package no.torteno.prombe.lsss.schoolview;

import no.torteno.tools.annotations.Marker;

@Marker
interface SchoolViewMarker {
}
