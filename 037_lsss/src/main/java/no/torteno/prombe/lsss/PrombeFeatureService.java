/*
 * Registers the Prombe tooling with the host's feature services under the name "Prombe". On
 * request it builds a PrombePlugin bound to the given core. It reports support only for feature
 * sets that contain 14 and points help requests to the Prombe help topic.
 */
package no.torteno.prombe.lsss;

import no.torteno.lsss.LsssCore;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.prombe.lsss.resources.ProbeResources;
import no.torteno.tools.features.FeatureSet;
import no.torteno.tools.help.HelpTopic;
import no.torteno.tools.params.TextKey;

public class PrombeFeatureService extends FeatureService {

    public PrombeFeatureService() {
        super(new TextKey("Prombe"));
    }

    public Plugin createPlugin(LsssCore engine) {
        return new PrombePlugin(this, engine);
    }

    public boolean supportsFeature(FeatureSet feature) {
        return feature.contains(14);
    }

    public HelpTopic getHelpTopic() {
        return ProbeResources.HELP;
    }

}
