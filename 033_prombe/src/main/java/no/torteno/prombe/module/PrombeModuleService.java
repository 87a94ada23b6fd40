/*
 * Provides the PROMBE module service: it names the service, reports support only when the license
 * allows id 14, and creates a new PrombePlugin on each request.
 */
package no.torteno.prombe.module;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

public final class PrombeModuleService extends ModuleService {

    public PrombeModuleService() {
        super(new ParameterName("PrombeModule", "PROMBE"));
    }

    @Override
    public boolean isSupported(License properties) {
        return properties.allowsId(14);
    }

    @Override
    public ModulePlugin createPlugin() {
        return new PrombePlugin();
    }
}
