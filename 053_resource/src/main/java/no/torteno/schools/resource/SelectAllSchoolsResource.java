/*
 * Exposes a POST endpoint that passes the data context's schools to its school selection, reaching
 * the data through the AppContext given at construction.
 */
package no.torteno.schools.resource;

import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.core.MediaType;

import no.torteno.schools.plugin.AppContext;
import no.torteno.schools.data.DataContext;
import no.torteno.lsss.server.http.rest.resources.RestResource;

/**
 * Provides select all schools rest service.
 */
public final class SelectAllSchoolsResource extends RestResource {

    private final AppContext context;

    SelectAllSchoolsResource(final AppContext context) {
        this.context = context;
    }

    /**
     * TODO:/FIXME: This is a temporary workaround for selecting all schools.
     */
    @POST
    @Path("tmp/select-all-schools")
    @Consumes(MediaType.APPLICATION_JSON)
    public void selectAllSchools() {
        // The session is fetched on each call, so the selection lands in whatever session the
        // context holds at that moment; the caller gets no body back.
        final DataContext dataContext = this.context.getSession().getDataContext();
        dataContext.getSchoolSelection().select(dataContext.getSchools());
    }
}
