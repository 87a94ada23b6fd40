package no.torteno.prombe.lsss.engine.grow.filter;

import no.torteno.tools.annotation.Marker;

/**
 * Has no members and carries only the Marker annotation.
 */
@Marker
interface FilterMarker {
}
