/*
 * Empty package-internal marker interface flagged with the Internal annotation.
 */
package no.torteno.prombe.beamkernel;

import no.torteno.tools.annotations.Internal;

@Internal
interface BeamKernelMarker {
}
