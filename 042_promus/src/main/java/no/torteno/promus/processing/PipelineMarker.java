package no.torteno.promus.processing;

import no.torteno.tools.annotation.ComputationPackage;

/**
 * Marker that carries the annotation of this package.
 */
@ComputationPackage
interface PipelineMarker {
}
