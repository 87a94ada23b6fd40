/*
 * Registers a module service named PROFOS. Its plugin can be created only when
 * Licenses.isLicensed("PROFOS") passes, and isAvailable and createPlugin both use that one check.
 */
package no.torteno.profos;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.Plugin;
import no.torteno.tools.parameters.Name;
import no.privenix.privenix.Licenses;

public final class ProfosModule extends ModuleService {
    public ProfosModule() {
        super(new Name("ProfosModule", "PROFOS"));
    }

    @Override
    public boolean isAvailable() {
        return Licenses.isLicensed("PROFOS");
    }


    @Override
    public Plugin createPlugin() {
        // Callers that skip isAvailable get an UnsupportedOperationException here instead of a
        // plugin.
        if (!isAvailable()) {
            throw new UnsupportedOperationException();
        }
        return new ProfosPlugin();
    }
}
