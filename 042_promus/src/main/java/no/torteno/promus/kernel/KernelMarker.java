package no.torteno.promus.kernel;

import no.torteno.tools.annotation.ComputationPackage;

/**
 * Marker that carries the annotation of this package.
 */
@ComputationPackage
interface KernelMarker {
}
