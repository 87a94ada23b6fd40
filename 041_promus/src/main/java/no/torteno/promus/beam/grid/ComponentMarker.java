/*
 * Empty interface annotated with Marker; it declares no members.
 */
package no.torteno.promus.beam.grid;

import no.torteno.tools.annotations.Marker;

@Marker
interface ComponentMarker {
}
