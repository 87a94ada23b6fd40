// Stand-in for the desktop host's REST server: Jersey on the JDK HTTP server, on 127.0.0.1.
package no.torteno.lsss.server;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.server.jaxrs.resources.lsss.PluginResource;

import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;

/**
 * Serves the resource each service creates for a plug-in the host has created under /rest/{id}/ (id being the
 * service's), and the host's own resources given. A path with no resource answers 404.
 */
public class RestServer {
    private final HttpServer server;

    /**
     * Starts serving on 127.0.0.1 at the port (0: a free one).
     */
    public RestServer(int port, LsssContext context, List<ResourceService> services, Object... resources) {
        Map<String, PluginResource> pluginResources = new HashMap<>();
        for (ResourceService service : services) {
            for (Plugin plugin : context.getPlugins()) {
                PluginResource resource = service.getPluginResource(plugin);
                if (resource != null) {
                    pluginResources.put(service.getId().getName(), resource);
                }
            }
        }
        ResourceConfig config = new ResourceConfig()
                .registerInstances(new PluginResources(pluginResources))
                .registerInstances(resources);
        server = JdkHttpServerFactory.createHttpServer(URI.create("http://127.0.0.1:" + port + "/"), config);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Hands the rest of the path to the resource under the id. */
    @Path("rest")
    public static class PluginResources {
        private final Map<String, PluginResource> resources;

        PluginResources(Map<String, PluginResource> resources) {
            this.resources = resources;
        }

        @Path("{id}")
        public PluginResource getResource(@PathParam("id") String id) {
            PluginResource resource = resources.get(id);
            if (resource == null) {
                throw new NotFoundException(id);
            }
            return resource;
        }
    }
}
