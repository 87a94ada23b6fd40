package no.torteno.prombe.module.spike;

import no.torteno.tools.annotations.Marker;

/**
 * Carries only the Marker annotation; it declares no members.
 */
@Marker
interface SpikeMarker {
}
