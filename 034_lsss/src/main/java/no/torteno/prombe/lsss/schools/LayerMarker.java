package no.torteno.prombe.lsss.schools;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Marker type for this package.
 */
@PackageMarker
interface LayerMarker {

}
