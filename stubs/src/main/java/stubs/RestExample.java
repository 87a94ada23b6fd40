// Example of the desktop host's REST server with the REST resources (019_files): it does the host's part and no more.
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

/**
 * Starts the host's REST server on 127.0.0.1 with a resource of its own, and serves until stopped:
 * /files/{name} is the file of that name in the folder given, /web/{path} the class path resource web/{path}.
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
        LsssContext context = new LsssContext(new Project(Runnable::run), new Gui(null), new SettingsStore(),
                new UserRights(Set.of()));
        return new RestServer(port, context, List.of(), new StaticFiles(dir));
    }

    public static void main(String[] args) throws InterruptedException {
        RestServer server = start(Integer.parseInt(args[0]), java.nio.file.Path.of(args[1]));
        System.out.println("Serving http://127.0.0.1:" + server.getPort() + "/files/NAME from " + args[1]
                + ", /web/PATH from the class path and /rest/ID/ until stopped");
        Thread.currentThread().join();
    }
}
