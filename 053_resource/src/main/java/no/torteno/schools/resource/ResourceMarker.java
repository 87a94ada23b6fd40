package no.torteno.schools.resource;

import no.torteno.tools.processing.ProcessingTarget;

/**
 * Marker interface carrying the {@link ProcessingTarget} annotation for this package.
 */
@ProcessingTarget
interface ResourceMarker {

}
