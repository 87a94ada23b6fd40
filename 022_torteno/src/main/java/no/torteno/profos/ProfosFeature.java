/*
 * Offers the PROFOS test plugin only when the license grants the "PROFOS" feature and the program
 * runs as a test run.
 */
package no.torteno.profos;

import no.torteno.tools.ui.icons.Icons;
import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.tools.Utils;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.ui.svg.SvgIcon;
import no.privenix.privenix.LicenseManager;

public final class ProfosFeature extends FeatureService {

    public ProfosFeature() {
        super(new ParameterName("ProfosTest", "PROFOS test"));
    }

    @Override
    public SvgIcon getIcon() {
        return Icons.PLUGIN;
    }

    @Override
    public boolean isAvailable() {
        return LicenseManager.hasFeature("PROFOS") && Utils.isTestRun();
    }

    @Override
    public Plugin createPlugin(LsssContext context) {
        // The check is repeated here, so a caller that skips isAvailable gets an
        // UnsupportedOperationException instead of a plugin.
        if (!isAvailable()) {
            throw new UnsupportedOperationException();
        }
        return new ProfosTestPlugin(this, context);
    }

}
