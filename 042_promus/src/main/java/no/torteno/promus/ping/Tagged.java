package no.torteno.promus.ping;

import no.torteno.tools.annotations.Marker;

/**
 * Marker interface with no methods. It carries only the Marker annotation.
 */
@Marker
interface Tagged {
}
