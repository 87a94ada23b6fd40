/*
 * Builds the REST resource for a plugin under the name from ResourceNames, giving a
 * school-selection resource only when the plugin is a ServerContext.
 */
package no.torteno.school.resource;

import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.server.ResourceService;
import no.torteno.lsss.server.api.rest.resources.AbstractResource;
import no.torteno.school.server.ResourceNames;
import no.torteno.school.server.ServerContext;

import org.jspecify.annotations.Nullable;

public final class SchoolResourceService extends ResourceService {

    public SchoolResourceService() {
        super(ResourceNames.RESOURCE_NAME);
    }

    @Override
    @Nullable
    public AbstractResource createResource(Plugin context) {
        // Any other plugin type gets null, so no resource is created for it.
        if (context instanceof ServerContext sc) {
            return new SelectAllSchoolsResource(sc);
        }
        return null;
    }
}
