package no.privenix.remote.analysis;

import no.torteno.korona.plugins.ModuleService;
import no.torteno.korona.plugins.c;
import no.torteno.tools.h.q;
import no.torteno.tools.l.C;

public class LsssRemoteModuleService extends ModuleService {

    public LsssRemoteModuleService() {
        super(new C("LsssRemoteModule"));
    }

    /**
     * Accepts when service.a matches "LsssRemote"; otherwise the answer comes from service.a(15).
     */
    @Override
    public boolean a(q service) {
        if (service.a("LsssRemote")) {
            return true;
        }
        return service.a(15);
    }

    /**
     * Each call builds a new plugin instance.
     */
    @Override
    public c a() {
        return new LsssRemotePlugin();
    }

}
