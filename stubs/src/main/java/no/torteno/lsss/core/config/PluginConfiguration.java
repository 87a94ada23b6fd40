// Stand-in for the desktop host's parameter settings of a plug-in: one page of parameters, stored as XML with the
// host's settings.
package no.torteno.lsss.core.config;

import no.torteno.lsss.app.config.StorageScope;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.param.Parameter;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.param.ParameterSet;

/**
 * The host shows the parameters of {@link #getParameters} under the name; {@link #resolveValidation} tells it how
 * to check each one.
 */
public abstract class PluginConfiguration extends ParameterSet {
    private final Plugin plugin;
    private final String description;

    protected PluginConfiguration(Plugin plugin, ParameterName name, String description) {
        super(name);
        this.plugin = plugin;
        this.description = description;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getDescription() {
        return description;
    }

    protected ValidationMode resolveValidation(Parameter<?> child) {
        return ValidationMode.DEFAULT;
    }

    /** Where the host keeps a parameter's value: with the user's settings unless a page says otherwise. */
    protected StorageScope getStorageScope(Parameter<?> child) {
        return StorageScope.USER;
    }
}
