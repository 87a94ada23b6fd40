// Stand-in for the desktop host's engine module: a task a plug-in offers the host to run on its data, such as an export.
package no.torteno.lsss.core.engine;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.param.ParameterName;

/**
 * Known to the host by its key and description; it reaches the host through its plug-in.
 */
public abstract class EngineModule {
    private final Plugin plugin;
    private final ParameterName key;
    private final String description;

    protected EngineModule(Plugin plugin, ParameterName key, String description) {
        this.plugin = plugin;
        this.key = key;
        this.description = description;
    }

    public ParameterName getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    protected LsssContext getApp() {
        return plugin.getLsssContext();
    }
}
