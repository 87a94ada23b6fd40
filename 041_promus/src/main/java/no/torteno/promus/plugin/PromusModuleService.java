/*
 * Names the plugin Promus, accepts host versions of at least 10, and returns a new PromusPlugin on
 * each createPlugin call.
 */
package no.torteno.promus.plugin;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.Plugin;
import no.torteno.tools.parameters.Label;
import no.torteno.tools.version.Version;

public final class PromusModuleService extends ModuleService {
  public PromusModuleService() {
    super(new Label("Promus", "PROMUS"));
  }

  @Override
  public boolean isCompatible(Version descriptor) {
    return descriptor.isAtLeast(10);
  }

  @Override
  public Plugin createPlugin() {
    return new PromusPlugin();
  }
}
