/*
 * Tags the resources package with the PluginPackage annotation; the interface declares no members.
 */
package no.torteno.promus.resources;

import no.torteno.tools.annotation.PluginPackage;

@PluginPackage
interface ResourcesMarker {
}
