package no.torteno.prombe.module;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.features.Capabilities;
import no.torteno.tools.parameters.Identifier;

/**
 * Service creating a new PrombePlugin on each createPlugin call.
 */
public final class PrombeModuleService extends ModuleService {

    public PrombeModuleService() {
        super(new Identifier("PrombeModule", "PROMBE"));
    }

    @Override
    public boolean isSupported(Capabilities properties) {
        // Offered only when the capabilities contain 14.
        return properties.has(14);
    }

    @Override
    public ModulePlugin createPlugin() {
        return new PrombePlugin();
    }
}
