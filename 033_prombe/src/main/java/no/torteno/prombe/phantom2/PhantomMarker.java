package no.torteno.prombe.phantom2;

import no.torteno.tools.annotation.Marker;

/**
 * Marker type for this package; it declares no members.
 */
@Marker
interface PhantomMarker {

}
