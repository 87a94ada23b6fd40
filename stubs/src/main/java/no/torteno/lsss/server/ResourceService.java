// Stand-in for the desktop host's REST resource service: creates a plug-in's resource for the host's REST server.
package no.torteno.lsss.server;

import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.server.jaxrs.resources.lsss.PluginResource;
import no.torteno.tools.param.ParameterName;

import org.jspecify.annotations.Nullable;

/**
 * The host's REST server asks each service for a resource for every plug-in it has created, and serves the one
 * given under /rest/{id}/, id being the owner's name.
 */
public abstract class ResourceService {
    private final ParameterName id;

    /**
     * @param id the id of the plug-in that owns the resource
     */
    protected ResourceService(ParameterName id) {
        this.id = id;
    }

    public ParameterName getId() {
        return id;
    }

    /**
     * The resource for the plug-in, or null when the plug-in is not of the owner's type.
     */
    @Nullable
    public abstract PluginResource getPluginResource(Plugin plugin);
}
