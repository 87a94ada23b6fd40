package no.torteno.promus.badpings;

import no.torteno.tools.annotations.InternalPackageDocumentation;

/**
 * Marker interface that only carries the internal package documentation annotation; it has no
 * members.
 */
@InternalPackageDocumentation
interface BadPingsMarker {

}
