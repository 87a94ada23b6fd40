/*
 * Empty internal marker interface for the plugin package, with no members.
 */
package no.torteno.promus.plugin;

import no.torteno.tools.annotations.Internal;

@Internal
interface PromusExtensionMarker {
}
