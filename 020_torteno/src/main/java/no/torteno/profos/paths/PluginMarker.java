package no.torteno.profos.paths;

import no.torteno.tools.annotations.Marker;

/**
 * Marker interface for this package.
 */
@Marker
interface PluginMarker {

}
