package no.privenix.trawl.context;

import no.torteno.tools.annotations.Internal;

/**
 * Marker type carrying the {@link Internal} annotation for this package.
 */
@Internal
interface TrawlContextMarker {
}
