package no.torteno.schools.resources;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

import no.torteno.schools.model.SchoolModel;
import no.torteno.schools.plugin.SchoolsPlugin;
import no.torteno.lsss.server.jaxrs.resources.lsss.PluginResource;

public final class SelectAllSchoolsResource extends PluginResource {

    private final SchoolsPlugin plugin;

    /**
     * Package-private, so only this package creates instances; SchoolsResourceService builds one
     * per matching plugin.
     */
    SelectAllSchoolsResource(final SchoolsPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Selects every school known to the plugin's school model.
     */
    @POST
    @Path("tmp/select-all-schools")
    @Consumes("application/json")
    public void selectAllSchools() {
        // The model is looked up on each request rather than stored at construction.
        final SchoolModel schoolModel = this.plugin.getContext().getSchoolModel();
        schoolModel.getSelection().select(schoolModel.getSchools());
    }
}
