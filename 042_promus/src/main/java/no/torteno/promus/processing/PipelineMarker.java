package no.torteno.promus.processing;

import no.torteno.tools.annotations.Internal;

/**
 * Marker that carries the annotation of this package.
 */
@Internal
interface PipelineMarker {
}
