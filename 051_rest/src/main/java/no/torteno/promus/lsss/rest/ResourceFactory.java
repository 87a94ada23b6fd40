/*
 * Registers under the Promus plugin id and builds the REST resource for a plugin.
 */
package no.torteno.promus.lsss.rest;

import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.server.ResourceService;
import no.torteno.lsss.server.api.rest.resources.RestResource;
import no.torteno.promus.lsss.PromusConstants;
import no.torteno.promus.lsss.PromusPlugin;

import org.jspecify.annotations.Nullable;

public final class ResourceFactory extends ResourceService {

    public ResourceFactory() {
        super(PromusConstants.PLUGIN_ID);
    }

    @Override
    public @Nullable RestResource createResource(Plugin app) {
        // Any plugin that is not a PromusPlugin yields null, so no resource is made for it.
        if ((Object) app instanceof PromusPlugin) {
            return new DatabaseResource((PromusPlugin) (Object) app);
        }
        return null;
    }

}
