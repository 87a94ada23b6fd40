package no.torteno.promus.plugin2;

import no.torteno.tools.annotation.PackageMarker;

/**
 * Marker that carries the annotation of this package.
 */
@PackageMarker
interface PathsMarker {
}
