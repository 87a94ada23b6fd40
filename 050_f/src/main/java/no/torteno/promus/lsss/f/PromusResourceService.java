/*
 * Hands the Promus REST resource to the server for PromusPlugin instances and gives no resource
 * for any other plugin.
 */
package no.torteno.promus.lsss.f;

import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.server.ResourceService;
import no.torteno.lsss.server.jaxrs.resources.lsss.PluginResource;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.PromusFeature;

import org.jspecify.annotations.Nullable;

public final class PromusResourceService extends ResourceService {

    public PromusResourceService() {
        super(PromusFeature.featureName);
    }

    @Nullable
    @Override
    public PluginResource getPluginResource(final Plugin plugin) {
        if (plugin instanceof PromusPlugin) {
            return new PromusDatabaseResource((PromusPlugin) plugin);
        } else {
            // A null return means this plugin gets no endpoints from this service.
            return null;
        }
    }
}
