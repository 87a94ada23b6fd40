package no.torteno.prombe.lsss.engine.schools;

import no.torteno.tools.annotations.Marker;

/**
 * Marker annotation only; the interface declares no members.
 */
@Marker
interface SchoolMarker {
}
