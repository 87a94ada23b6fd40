package no.torteno.prombe.lsss.histogram;

import no.torteno.tools.annotations.Internal;

/**
 * Marker type for this package.
 */
@Internal
interface HistogramMarker {

}
