/*
 * Builds and holds the plugin's settings and data combiner.
 */
package no.privenix.trawl.context;

import no.torteno.lsss.LsssContext;
import no.privenix.trawl.TrawlPlugin;
import no.privenix.trawl.context.data.TrawlDataCombiner;
import no.privenix.trawl.settings.TrawlSettings;

/**
 * Holds the trawl settings and the combined trawl data of the plugin.
 */
public class TrawlContext {

  private final TrawlSettings settings;
  private final TrawlDataCombiner dataCombiner;

  public TrawlContext(TrawlPlugin plugin) {
    LsssContext lsssContext = plugin.getLsssContext();
    settings = new TrawlSettings(plugin);
    // Settings must exist first, because the combiner's loaders attach reload listeners to the
    // settings' parameters while they are constructed.
    dataCombiner = new TrawlDataCombiner(settings, lsssContext);
  }

  public TrawlSettings getSettings() {
    return settings;
  }

  public TrawlDataCombiner getDataCombiner() {
    return dataCombiner;
  }
}
