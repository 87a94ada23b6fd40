/*
 * Exposes a POST endpoint that replaces the model's current school selection with the full list of
 * schools, using the ServerContext passed in at construction.
 */
package no.torteno.school.resource;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;

import no.torteno.lsss.server.api.rest.resources.AbstractResource;
import no.torteno.school.model.SchoolSelection;
import no.torteno.school.server.ServerContext;

public final class SelectAllSchoolsResource extends AbstractResource {

    private final ServerContext context;

    /**
     * Package-private, so only code in this package, such as SchoolResourceService, can create it.
     */
    SelectAllSchoolsResource(ServerContext sc) {
        this.context = sc;
    }

    @POST
    @Path("tmp/select-all-schools")
    @Consumes("application/json")
    public void selectAllSchools() {
        SchoolSelection selections = context.getModel().getSchoolSelection();
        // The method takes no parameters, so the request body is never read.
        selections.getSelection().setSelected(selections.getSchools());
    }
}
