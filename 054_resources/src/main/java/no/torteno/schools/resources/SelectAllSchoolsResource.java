/*
 * Serves a JSON POST endpoint that sets the ProfosPlugin's school selection to the full list of
 * schools in its registry.
 */
package no.torteno.schools.resources;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.school.SchoolRegistry;
import no.torteno.lsss.server.jaxrs.resources.lsss.PluginResource;

public final class SelectAllSchoolsResource extends PluginResource {

    private final ProfosPlugin plugin;

    SelectAllSchoolsResource(final ProfosPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Selects every school known to the plugin's school model.
     */
    @POST
    @Path("tmp/select-all-schools")
    @Consumes("application/json")
    public void selectAllSchools() {
        // The registry is looked up from the plugin on every request rather than kept in a field,
        // so whichever store the plugin returns at call time is used.
        final SchoolRegistry schoolModel = this.plugin.getProfosData().getOmniStore();
        schoolModel.getSelection().replaceSchools(schoolModel.getSchools());
    }
}
