package no.torteno.promus.kernel;

import no.torteno.tools.annotations.Internal;

/**
 * Marker that carries the annotation of this package.
 */
@Internal
interface KernelMarker {
}
