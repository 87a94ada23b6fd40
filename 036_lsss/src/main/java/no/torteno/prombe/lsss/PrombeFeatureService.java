/*
 * Registers a licensed feature under the identifier "PROMBE" and acts as the factory for its
 * plugin. The category comes from PrombeConstants, availability comes from a license check, and a
 * PrombePlugin is built only after that check passes.
 */
package no.torteno.prombe.lsss;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.prombe.common.feature.PrombeConstants;
import no.torteno.tools.parameter.Identifier;
import no.torteno.tools.ui.feature.FeatureCategory;
import no.privenix.privenix.Licenses;

public class PrombeFeatureService extends FeatureService
{
    public static final Identifier featureInfo = new Identifier("Prombe",
            "PROMBE");

    public PrombeFeatureService()
    {
        super(featureInfo);
    }

    @Override
    public FeatureCategory getFeatureCategory()
    {
        return PrombeConstants.CATEGORY;
    }

    @Override
    public boolean isAvailable()
    {
        // The license is queried on every call rather than cached, so createPlugin gets the same
        // answer isAvailable would give at that moment.
        return Licenses.isLicensed("PROMBE");
    }

    @Override
    public Plugin createPlugin(LsssApplication lssss)
    {
        // Callers are expected to check isAvailable first; without a license no plugin is built
        // and an UnsupportedOperationException is thrown instead.
        if (!isAvailable())
        {
            throw new UnsupportedOperationException();
        }

        return new PrombePlugin(this, lssss);
    }
}
