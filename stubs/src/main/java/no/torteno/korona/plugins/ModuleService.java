// Stand-in for the processing engine's module service: the entry the engine looks up to offer a plug-in's modules.
package no.torteno.korona.plugins;

import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

/**
 * The engine asks {@link #isSupported} with the installed licence and only then calls {@link #createPlugin}.
 */
public abstract class ModuleService {

    /**
     * @param name the module service's name, as the engine's module list knows it
     */
    protected ModuleService(ParameterName name) {
    }

    public abstract boolean isSupported(License license);

    public abstract ModulePlugin createPlugin();
}
