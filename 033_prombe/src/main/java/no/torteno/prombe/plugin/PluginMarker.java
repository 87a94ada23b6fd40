package no.torteno.prombe.plugin;

import no.torteno.tools.annotation.Indexed;

/**
 * Marker interface for this plugin.
 * It is package private so that it is invisible to other plugins.
 */
@Indexed
interface PluginMarker {
    
}
