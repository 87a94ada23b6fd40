package no.torteno.promus.plugin2;

import no.torteno.tools.annotations.Internal;

/**
 * Marker that carries the annotation of this package.
 */
@Internal
interface PathsMarker {
}
