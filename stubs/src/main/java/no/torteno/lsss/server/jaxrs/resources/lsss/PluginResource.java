// Stand-in for the desktop host's base class of a plug-in's REST resource (JAX-RS annotated methods).
package no.torteno.lsss.server.jaxrs.resources.lsss;

/**
 * A resource a {@link no.torteno.lsss.server.ResourceService} creates for one plug-in; the host's REST server
 * serves it under /rest/{id}/.
 */
public abstract class PluginResource {
}
