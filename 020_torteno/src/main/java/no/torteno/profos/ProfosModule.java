package no.torteno.profos;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.Plugin;
import no.torteno.tools.config.ConfigDescriptor;
import no.torteno.tools.flags.ModuleFlags;

/**
 * Service entry point. It offers the PROFOS plugin only for module flags that include 11.
 */
public class ProfosModule extends ModuleService {

    public ProfosModule() {
        super(new ConfigDescriptor("ProfosModule"));
    }

    @Override
    public boolean accepts(ModuleFlags flags) {
        return flags.has(11);
    }

    @Override
    public Plugin createPlugin() {
        // Each call builds a new plugin instance.
        return new ProfosPlugin();
    }
}
