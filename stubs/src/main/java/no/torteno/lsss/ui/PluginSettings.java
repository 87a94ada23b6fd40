// Stand-in for the desktop host's plain settings page of a plug-in that has no settings of its own.
package no.torteno.lsss.ui;

import no.torteno.lsss.plugins.Plugin;

public class PluginSettings<P extends Plugin> {
    private final P plugin;

    public PluginSettings(P plugin) {
        this.plugin = plugin;
    }

    public P getPlugin() {
        return plugin;
    }
}
