/*
 * Connects the trawl module to the host application. The constructor builds one TrawlServices,
 * which owns the settings and the data loaders. The overlay registration gives each echogram its
 * own TrawlPathLayer. The settings object is passed to features.F(), and d() lists the Marport and
 * Scanmar sources. TrawlSettings uses these same static source objects for its two directory
 * fields, so both sides refer to the same directory keys.
 */
package no.privenix.trawl;

import java.util.List;

import no.torteno.lsss.a.b.a.u;
import no.torteno.lsss.a.b.b.c;
import no.torteno.lsss.a_2;
import no.torteno.lsss.c.A;
import no.torteno.lsss.c.C;
import no.torteno.lsss.c.d.r;
import no.torteno.lsss.c.v;
import no.torteno.lsss.plugins.a;
import no.torteno.tools.help.g;
import no.torteno.tools.m.B;
import no.privenix.trawl.lsss.path.TrawlPathLayer;
import no.privenix.trawl.lsss.resources.HelpResources;
import no.privenix.trawl.service.TrawlServices;

public class TrawlPlugin extends a {
    public static final u marportSource = new u(
            new B("MainMarportDir"), new B("MarportDataDir"), "Marport");
    public static final u scanmarSource = new u(
            new B("MainScanmarDir"), new B("ScanmarDataDir"), "Scanmar");

    private final TrawlServices services;

    TrawlPlugin(TrawlFeatureService feature, a_2 context) {
        super(feature, context);
        // Created after super returns because the TrawlServices constructor calls plugin.j(); the
        // settings and loaders it builds live as long as this plugin.
        services = new TrawlServices(this);
    }

    @Override
    public g b() {
        return HelpResources.help;
    }

    @Override
    public void a(v overlays) {
        // The lambda runs once for each echogram the overlay is created for, and each
        // TrawlPathLayer gets this plugin, that echogram and its overlay context.
        overlays.a(r.class).a(
                new B("TrawlPathEchogramOverlay", "Trawl path"),
                "Displays the upper and lower trawl opening",
                A.a,
                (echogram, overlayContext) -> new TrawlPathLayer(this, echogram, overlayContext),
                C.c,
                "PingMarkerOverlay");
    }

    @Override
    public void a(c features) {
        features.F().a(services.getSettings());
    }

    public TrawlServices getServices() {
        return services;
    }

    @Override
    public List<u> d() {
        // Returns the same instances that TrawlSettings passes to its directory fields, Marport
        // first.
        return List.of(marportSource, scanmarSource);
    }
}
