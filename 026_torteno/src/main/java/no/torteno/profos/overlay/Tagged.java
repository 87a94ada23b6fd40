package no.torteno.profos.overlay;

import no.torteno.tools.annotation.Marker;

/**
 * Package-private interface carrying the Marker annotation, with no methods.
 */
@Marker
interface Tagged {

}
