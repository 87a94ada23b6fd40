/*
 * Registers the trawl feature under the name "Trawl", supplying the trawl icon and, for each
 * context passed to a(a_2), a new TrawlPlugin that holds this service and that context.
 */
package no.privenix.trawl;

import no.torteno.lsss.a_2;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.a;
import no.torteno.tools.h.t;
import no.torteno.tools.m.B;
import no.torteno.tools.s.f.c;
import no.privenix.trawl.lsss.resources.IconResources;

public class TrawlFeatureService extends FeatureService {
    public TrawlFeatureService() {
        super(new B("Trawl"));
    }

    @Override
    public c a() {
        return IconResources.trawlIcon;
    }

    @Override
    public a a(a_2 context) {
        return new TrawlPlugin(this, context);
    }

    @Override
    public boolean a(t utilities) {
        return utilities.a(16);
    }
}
