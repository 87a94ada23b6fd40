package no.torteno.profos.paths;

import no.torteno.tools.annotations.Internal;

/**
 * Marker interface for this package.
 */
@Internal
interface PluginMarker {

}
