/*
 * Builds the schools REST resource for a plugin context, handing that context on to
 * SelectAllSchoolsResource.
 */
package no.torteno.schools.resource;

import no.torteno.schools.plugin.AppContext;
import no.torteno.schools.plugin.ServiceRegistry;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.server.ResourceService;
import no.torteno.lsss.server.http.rest.resources.RestResource;

public final class SchoolResourceService extends ResourceService {

    public SchoolResourceService() {
        super(ServiceRegistry.PLUGIN_ID);
    }

    @Override
    public RestResource createResource(final Plugin context) {
        // Only an AppContext can back the resource; any other context, null included, gets null
        // instead of a resource.
        if (context instanceof AppContext) {
            return new SelectAllSchoolsResource((AppContext) context);
        } else {
            return null;
        }
    }
}
