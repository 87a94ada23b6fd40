package no.torteno.promus.export;

import no.torteno.tools.annotation.PluginPackage;

/**
 * Marks this package for plugin discovery; it has no members.
 */
@PluginPackage
interface ExportMarker {
}
