package no.torteno.prombe.phantom;

import no.torteno.tools.annotations.Marker;

/**
 * Carries only the Marker annotation for this package; it declares no members.
 */
@Marker
interface PhantomMarker {

}
