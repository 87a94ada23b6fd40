package no.privenix.trawl;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.config.PropertyKey;
import no.torteno.tools.features.FeatureSet;
import no.torteno.tools.help.HelpDescriptor;
import no.privenix.trawl.lsss.resources.TrawlResources;

/**
 * Service creating the trawl plugin.
 */
public class TrawlPluginService extends FeatureService {
  public TrawlPluginService() {
    super(new PropertyKey("Trawl"));
  }

  /**
   * Each call builds a new plugin, and with it new settings, loaders and listeners.
   */
  @Override
  public Plugin createPlugin(LsssContext context) {
    return new TrawlPlugin(this, context);
  }

  @Override
  public boolean supports(FeatureSet features) {
    return features.has(16);
  }

  @Override
  public HelpDescriptor getDescriptor() {
    return TrawlResources.helpSet;
  }
}
