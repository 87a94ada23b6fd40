package no.torteno.promus.lsss.stress;

import no.torteno.tools.annotations.Internal;

/**
 * Marker for classes that are part of the overlay plugin to LSSS, i.e. its main class, module
 * classes and tool classes providing extensions to existing LSSS tools.
 */
@Internal
interface PluginMarker {
}
