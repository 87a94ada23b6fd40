package no.torteno.prombe.lsss.schools;

import no.torteno.tools.annotations.Internal;

/**
 * Marker type for this package.
 */
@Internal
interface LayerMarker {

}
