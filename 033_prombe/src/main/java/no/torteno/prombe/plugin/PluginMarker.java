package no.torteno.prombe.plugin;

import no.torteno.tools.annotations.Internal;

/**
 * Marker interface for this plugin.
 * It is package private so that it is invisible to other plugins.
 */
@Internal
interface PluginMarker {
    
}
