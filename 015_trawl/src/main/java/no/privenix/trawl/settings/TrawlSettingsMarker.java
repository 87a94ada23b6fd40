package no.privenix.trawl.settings;

import no.torteno.tools.annotation.Marker;

/**
 * Marker type carrying the {@link Marker} annotation for this package.
 */
@Marker
interface TrawlSettingsMarker {
}
