// Stand-in for a desktop host feature: an action a plug-in adds to the host's menus, such as an exporter.
package no.torteno.lsss.config.feature;

import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.param.ParameterName;

public abstract class Feature {
    private final Plugin plugin;
    private final ParameterName descriptor;
    private final String description;

    protected Feature(Plugin plugin, ParameterName descriptor, String description) {
        this.plugin = plugin;
        this.descriptor = descriptor;
        this.description = description;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public ParameterName getDescriptor() {
        return descriptor;
    }

    public String getDescription() {
        return description;
    }
}
