/*
 * Builds and holds one TrawlConfig and one TrawlDataProvider for a plugin. The provider must be
 * created second because it takes the config and starts watching its parameters while it is being
 * constructed.
 */
package no.privenix.trawl.binding;

import no.privenix.trawl.TrawlPlugin;
import no.privenix.trawl.config.TrawlConfig;
import no.privenix.trawl.data.TrawlDataProvider;

/** Holds the plugin's configuration and trawl data provider. */
public final class TrawlBindings {

    private final TrawlConfig config;
    private final TrawlDataProvider dataProvider;

    public TrawlBindings(TrawlPlugin plugin) {
        var session = plugin.getSession();
        this.config = new TrawlConfig(plugin);
        this.dataProvider = new TrawlDataProvider(config, session);
    }

    public TrawlConfig getConfig() {
        return config;
    }
    
    public TrawlDataProvider getDataProvider() {
        return dataProvider;
    }
}
