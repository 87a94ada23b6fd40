package no.torteno.prombe.lsss.histogram;

import no.torteno.tools.annotations.PackageMarker;

/**
 * Marker type for this package.
 */
@PackageMarker
interface HistogramMarker {

}
