/*
 * Factory the host uses for the trawl feature: each createPlugin call builds a new TrawlPlugin
 * bound to this service, and supports offers the feature only when the license allows the ID
 * checked there.
 */
package no.privenix.trawl;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.crypto.License;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.param.ParameterName;
import no.privenix.trawl.lsss.resources.TrawlResources;

/**
 * Service creating the trawl plugin.
 */
public class TrawlPluginService extends FeatureService {
  public TrawlPluginService() {
    super(new ParameterName("Trawl"));
  }

  @Override
  public Plugin createPlugin(LsssContext context) {
    return new TrawlPlugin(this, context);
  }

  @Override
  public boolean supports(License features) {
    return features.allowsId(16);
  }

  @Override
  public HelpSet getDescriptor() {
    return TrawlResources.helpSet;
  }
}
