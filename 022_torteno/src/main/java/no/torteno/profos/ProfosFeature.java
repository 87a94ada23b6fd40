package no.torteno.profos;

import no.torteno.tools.ui.icons.Icons;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.tools.Utils;
import no.torteno.tools.feature.FeatureId;
import no.torteno.tools.swing.icons.IconResource;
import no.privenix.privenix.Modules;

public final class ProfosFeature extends FeatureService {

    public ProfosFeature() {
        super(new FeatureId("ProfosTest", "PROFOS test"));
    }

    @Override
    public IconResource getIcon() {
        return Icons.PLUGIN;
    }

    @Override
    public boolean isAvailable() {
        // Needs both the PROFOS module and test mode.
        return Modules.isAvailable("PROFOS") && Utils.isTestMode();
    }

    @Override
    public FeaturePlugin createPlugin(LsssContext context) {
        // Refuses to build a plug-in unless isAvailable holds.
        if (!isAvailable()) {
            throw new UnsupportedOperationException();
        }
        return new ProfosTestPlugin(this, context);
    }

}
