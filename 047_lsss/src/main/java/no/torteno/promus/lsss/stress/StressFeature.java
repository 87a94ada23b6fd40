/*
 * Describes the Promus stress-test feature: it is available only when both permission codes are
 * granted, and it creates a StressPlugin for the application.
 */
package no.torteno.promus.lsss.stress;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.tools.access.Permissions;
import no.torteno.tools.label.Label;

public class StressFeature extends FeatureService {

    public StressFeature() {
        super(new Label("PromusTest", "Promus test"));
    }

    @Override
    public boolean isAvailable(Permissions settings) {
        return settings.isGranted(10) && settings.isGranted(-999);
    }

    @Override
    public no.torteno.lsss.plugins.Plugin createPlugin(LsssApplication app) {
        return new StressPlugin(this, app);
    }

}
