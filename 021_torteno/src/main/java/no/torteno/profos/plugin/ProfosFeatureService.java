/*
 * Service entry point that names the feature with a fixed Id and hands out the shared feature
 * store. Each createPlugin call builds a new plugin bound to this service and the given host.
 */
package no.torteno.profos.plugin;

import no.torteno.lsss.Lsss;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.profos.core.resources.ProfosResources;
import no.torteno.tools.application.AppConfig;
import no.torteno.tools.naming.Id;
import no.torteno.tools.swing.feature.FeatureStore;

public final class ProfosFeatureService extends FeatureService {

    public static final Id descriptor
            = new Id("Profos", "PROFOS");

    public ProfosFeatureService() {
        super(descriptor);
    }

    @Override
    public FeatureStore getStore() {
        return ProfosResources.STORE;
    }

    @Override
    public Plugin createPlugin(Lsss lsss) {
        return new ProfosPlugin(this, lsss);
    }

    @Override
    public boolean isSupported(AppConfig config) {
        // Supported exactly when the configuration reports 11 as enabled.
        return config.isEnabled(11);
    }
}
