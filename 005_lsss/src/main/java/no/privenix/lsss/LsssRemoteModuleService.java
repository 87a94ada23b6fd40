package no.privenix.lsss;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.c;
import no.torteno.tools.h.u;
import no.torteno.tools.m.B;

/**
 * Configures and creates the plugin which provides the LSSS Remote extensions' functionality.
 */
public final class LsssRemoteModuleService extends ModuleService {

    public LsssRemoteModuleService() {
        super(new B("LsssRemoteModule"));
    }

    /**
     * True as soon as platform.a("LsssRemote") holds; otherwise the result of platform.a(15)
     * decides.
     */
    @Override
    public boolean a(u platform) {
        if (platform.a("LsssRemote"))
            return true;

        return platform.a(15);
    }


    @Override
    public c a() {
        return new LsssRemotePlugin();
    }
}
