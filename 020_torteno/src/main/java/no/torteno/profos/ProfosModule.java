/*
 * Defines a module service named "ProfosModule" that reports support only when the license's
 * allowsId(11) check passes, and creates a ProfosPlugin as its plugin.
 */
package no.torteno.profos;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.crypto.License;

public class ProfosModule extends ModuleService {

    public ProfosModule() {
        super(new ParameterName("ProfosModule"));
    }

    @Override
    public boolean isSupported(License flags) {
        return flags.allowsId(11);
    }

    @Override
    public ModulePlugin createPlugin() {
        return new ProfosPlugin();
    }
}
