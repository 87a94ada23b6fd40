package no.torteno.school;

import no.torteno.tools.annotations.Internal;

/**
 * Marker interface.
 *
 */
@Internal
interface SchoolMarker {

}
