/*
 * Registers the PROMBE module under the name PrombeModule and builds PrombeModulePlugin only when
 * the PROMBE feature reports available.
 */
package no.torteno.prombe.plugin.modules;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.privenix.privenix.Features;

/**
 * Creates the PROMBE module plugin when the PROMBE feature is available.
 */
public final class PrombeModuleService extends ModuleService {

    public PrombeModuleService() {
        super(new no.torteno.tools.parameter.Name("PrombeModule", "PROMBE"));
    }

    @Override
    public boolean canBeUsed() {
        return Features.isAvailable("PROMBE");
    }

    @Override
    public ModulePlugin createPlugin() {
        // Without the feature, creation fails with UnsupportedOperationException instead of
        // returning null.
        if (!canBeUsed()) {
            throw new UnsupportedOperationException();
        }
        return new PrombeModulePlugin();
    }

}
