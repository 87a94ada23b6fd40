/*
 * Creates one TrawlSettings for the plugin and passes it, with the plugin's context, to a
 * TrawlDataLoader, so the settings exist before the loaders that subscribe to them; the getters
 * return these two objects.
 */
package no.privenix.trawl.service;

import no.privenix.trawl.TrawlPlugin;
import no.privenix.trawl.config.TrawlSettings;
import no.privenix.trawl.service.loader.TrawlDataLoader;

public class TrawlServices {
    private final TrawlSettings settings;
    private final TrawlDataLoader loaders;

    public TrawlServices(TrawlPlugin plugin) {
        var context = plugin.j();
        settings = new TrawlSettings(plugin);
        loaders = new TrawlDataLoader(settings, context);
    }

    public TrawlSettings getSettings() {
        return settings;
    }

    public TrawlDataLoader getLoaders() {
        return loaders;
    }
}
