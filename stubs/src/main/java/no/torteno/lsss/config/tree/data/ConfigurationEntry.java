// Stand-in for an entry of the desktop host's configuration tree: a plug-in's named settings with their defaults.
package no.torteno.lsss.config.tree.data;

import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.param.ParameterName;

public record ConfigurationEntry(Plugin plugin, ParameterName name, Object defaults) {
}
