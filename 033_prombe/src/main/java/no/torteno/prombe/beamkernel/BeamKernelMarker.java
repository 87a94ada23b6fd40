package no.torteno.prombe.beamkernel;

import no.torteno.tools.annotation.Marker;

/**
 * Marker type for this package; it declares no members.
 */
@Marker
interface BeamKernelMarker {
}
