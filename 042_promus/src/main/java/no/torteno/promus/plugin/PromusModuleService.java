/*
 * Service entry for the Promus modules. It registers under the name Promus and reports support
 * only when the license allows id 10. Each createPlugin call builds a new PromusPlugin.
 */
package no.torteno.promus.plugin;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

public class PromusModuleService extends ModuleService {

    public PromusModuleService() {
        super(new ParameterName("Promus"));
    }

    @Override
    public boolean isSupported(License fileinfo) {
        return fileinfo.allowsId(10);
    }

    @Override
    public ModulePlugin createPlugin() {
        return new PromusPlugin();
    }

}
