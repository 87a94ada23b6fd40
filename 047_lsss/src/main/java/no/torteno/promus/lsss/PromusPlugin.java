/*
 * Service entry point for Promus: it names itself with a Promus caption, decides licence support,
 * builds a PromusModule for a host on request and supplies the help set.
 */
package no.torteno.promus.lsss;

import no.torteno.lsss.LsssHost;
import no.torteno.lsss.plugins.FeatureModule;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.promus.lsss.help.HelpBundle;
import no.torteno.tools.help.HelpSet;
import no.torteno.tools.license.License;
import no.torteno.tools.params.Caption;

public class PromusPlugin extends FeatureService {

    public PromusPlugin() {
        super(new Caption("Promus"));
    }

    @Override
    public boolean isSupported(License p) {
        // Support depends only on the licence's answer to hasModule(10).
        return p.hasModule(10);
    }

    @Override
    public FeatureModule createModule(LsssHost host) {
        return new PromusModule(this, host);
    }

    @Override
    public HelpSet getHelp() {
        return HelpBundle.help;
    }
    
}
