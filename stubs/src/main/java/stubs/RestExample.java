// Example of the desktop host's REST server with the REST resources (019_files, 054_resources): it does the host's part and no more.
package stubs;

import java.util.List;
import java.util.Set;

import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Request;
import jakarta.ws.rs.core.Response;

import no.privenix.web.files.HttpResources;
import no.torteno.lsss.Gui;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.Project;
import no.torteno.lsss.app.core.SettingsStore;
import no.torteno.lsss.app.core.UserRights;
import no.torteno.lsss.server.RestServer;
import no.torteno.profos.plugin.ProfosPlugin;
import no.torteno.school.SchoolRegistry;
import no.torteno.school.detection.MaskMap;
import no.torteno.schools.resources.SchoolsResourceService;

/**
 * Starts the host's REST server on 127.0.0.1 with the profos plug-in (a few schools) and a resource of its own, and
 * serves until stopped: /files/{name} is the file of that name in the folder given, /web/{path} the class path resource
 * web/{path}, and the plug-in's resource (054) is under /rest/Profos/ (POST tmp/select-all-schools).
 *
 * <pre>RestExample PORT DIR</pre>
 */
public class RestExample {

    /** The example's own resource: the folder's files and the class path's web/ resources. */
    @Path("/")
    public static class StaticFiles {
        private final java.nio.file.Path dir;

        public StaticFiles(java.nio.file.Path dir) {
            this.dir = dir;
        }

        @GET
        @Path("files/{name}")
        public Response getFile(@Context Request request, @PathParam("name") String name) {
            return HttpResources.serveFile(request, dir.resolve(name));
        }

        @GET
        @Path("web/{path: .+}")
        public Response getResource(@Context Request request, @PathParam("path") String path) {
            return HttpResources.serveResource(request, "web/", path);
        }
    }

    /** Starts the server at the port (0: a free one) serving the folder. */
    public static RestServer start(int port, java.nio.file.Path dir) {
        return start(port, dir, new LsssContext(new Project(Runnable::run), new Gui(null), new SettingsStore(),
                new UserRights(Set.of())));
    }

    /** Starts the server with the resources the host's resource services create for the context's plug-ins. */
    public static RestServer start(int port, java.nio.file.Path dir, LsssContext context) {
        return new RestServer(port, context, List.of(new SchoolsResourceService()), new StaticFiles(dir));
    }

    /**
     * The host's context with the profos plug-in and three schools in its omni school registry; prints the selection
     * on each change. The plug-in stands behind its feature check (PROFOS, not licensed here): it is created as
     * ProfosFeatureService.createPlugin does once the check has passed (ProfosPluginExample.createPlugin).
     */
    public static LsssContext createContext() throws ReflectiveOperationException {
        LsssContext context = new LsssContext(new Project(Runnable::run), new Gui(null), new SettingsStore(),
                new UserRights(Set.of()));
        ProfosPlugin plugin = ProfosPluginExample.createPlugin(context);
        context.addPlugin(plugin);
        SchoolRegistry omni = plugin.getProfosData().getOmniStore();
        // Schools made through the registry with empty masks: growing one needs loaded PROFOS pings (ProfosPluginExample).
        for (int i = 0; i < 3; i++) {
            omni.createSchool(new MaskMap());
        }
        omni.getSelection().getChangeTracker().addListener(() -> System.out.println(
                omni.getSelection().getSchools().size() + " of " + omni.getSchools().size() + " schools selected"));
        return context;
    }

    public static void main(String[] args) throws ReflectiveOperationException, InterruptedException {
        RestServer server = start(Integer.parseInt(args[0]), java.nio.file.Path.of(args[1]), createContext());
        System.out.println("Serving http://127.0.0.1:" + server.getPort() + "/files/NAME from " + args[1]
                + ", /web/PATH from the class path and /rest/Profos/ (the profos plug-in) until stopped");
        Thread.currentThread().join();
    }
}
