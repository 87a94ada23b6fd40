// Stand-in for the desktop host's overlay descriptor: the plug-in that offers an overlay and the overlay's name.
package no.torteno.lsss.echogram;

import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.param.ParameterName;

public record OverlayDescriptor(Plugin plugin, ParameterName name) {
}
