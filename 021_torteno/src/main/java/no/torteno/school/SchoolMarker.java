package no.torteno.school;

import no.torteno.tools.annotation.Marker;

/**
 * Marker interface.
 *
 */
@Marker
interface SchoolMarker {

}
