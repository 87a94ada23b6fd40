/*
 * Tags the beam package with the PluginPackage annotation; the interface declares no members.
 */
package no.torteno.promus.beam;

import no.torteno.tools.annotation.PluginPackage;

@PluginPackage
interface BeamConvolutionMarker {
}
