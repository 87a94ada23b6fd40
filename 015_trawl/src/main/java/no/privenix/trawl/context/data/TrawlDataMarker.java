package no.privenix.trawl.context.data;

import no.torteno.tools.annotations.Internal;

/**
 * Marker type carrying the {@link Internal} annotation for this package.
 */
@Internal
interface TrawlDataMarker {
}
