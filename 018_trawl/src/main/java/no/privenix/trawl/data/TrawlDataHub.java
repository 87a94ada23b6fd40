/*
 * Holds the one TrawlSettings and TrawlDataSource of a plugin. The data source gets the very same
 * settings object, so its loaders read the parameters that the plugin exposes through getSettings.
 */
package no.privenix.trawl.data;

import no.torteno.lsss.a_2;
import no.privenix.trawl.TrawlPlugin;
import no.privenix.trawl.data.load.TrawlDataSource;
import no.privenix.trawl.settings.TrawlSettings;

/**
 * Reader and data source for trawl data files.
 */
public final class TrawlDataHub {

  private final TrawlSettings settings;
  private final TrawlDataSource dataSource;

  public TrawlDataHub(final TrawlPlugin plugin) {
    final a_2 project = plugin.j();
    this.settings = new TrawlSettings(plugin);
    this.dataSource = new TrawlDataSource(settings, project);
  }

  public TrawlSettings getSettings() {
    return settings;
  }

  public TrawlDataSource getDataSource() {
    return dataSource;

  }
}
