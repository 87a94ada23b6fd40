/*
 * Plugs the feature into the host: support depends on the session reporting feature 11, each
 * createPlugin call builds a new plugin bound to this service and the host API, and help comes
 * from the branding.
 */
package no.torteno.profos.feature;

import no.torteno.lsss.CoreApi;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.profos.branding.ProfosBranding;
import no.torteno.tools.app.Session;
import no.torteno.tools.help.HelpProvider;
import no.torteno.tools.text.TextKey;

public class ProfosFeatureService extends FeatureService {

    public ProfosFeatureService() {
        super(new TextKey("Profos"));
    }

    public Plugin createPlugin(CoreApi coreAPI) {
        return new ProfosPlugin(this, coreAPI);
    }

    public boolean isSupported(Session info) {
        return info.hasFeature(11);
    }

    public HelpProvider getHelpProvider() {
        return ProfosBranding.HELP;
    }

}
