/*
 * Module service registered under the name LsssRemoteModule. It decides from a licence whether the
 * remote analysis modules are offered, and creates the plugin that registers them.
 */
package no.privenix.remote.analysis;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.korona.plugins.ModuleService;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;

public class LsssRemoteModuleService extends ModuleService {

    public LsssRemoteModuleService() {
        super(new ParameterName("LsssRemoteModule"));
    }

    /**
     * Accepts when the licence has the "LsssRemote" attribute; otherwise the answer comes from feature 15.
     */
    @Override
    public boolean isSupported(License service) {
        if (service.hasAttribute("LsssRemote")) {
            return true;
        }
        return service.allowsId(15);
    }

    @Override
    public ModulePlugin createPlugin() {
        // A new plugin instance is built on each call.
        return new LsssRemotePlugin();
    }

}
