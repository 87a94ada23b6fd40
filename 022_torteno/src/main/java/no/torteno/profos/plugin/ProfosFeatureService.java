/*
 * Decides whether the PROFOS plugin may exist by asking LicenseManager for the PROFOS feature, and
 * builds a ProfosPlugin for the host context only when that check passes.
 */
package no.torteno.profos.plugin;

import no.torteno.lsss.LsssContext;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.profos.paths.ProfosPaths;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.swing.files.FileType;
import no.privenix.privenix.LicenseManager;

/**
 * Creates the PROFOS plugin, but only when the PROFOS feature is enabled through LicenseManager.
 */
public final class ProfosFeatureService extends FeatureService {

    public static final ParameterName profosKey = new ParameterName("Profos", "PROFOS");

    public ProfosFeatureService() {
        super(profosKey);
    }

    public FileType getFeatureType() {
        return ProfosPaths.FEATURE_TYPE;
    }

    public boolean isAvailable() {
        return LicenseManager.hasFeature("PROFOS");
    }

    public Plugin createPlugin(LsssContext data) {
        // The license is checked again here, so a caller that skips isAvailable gets an
        // UnsupportedOperationException instead of an unlicensed plugin.
        if (!this.isAvailable()) {
            throw new UnsupportedOperationException();
        }
        return new ProfosPlugin(this, data);
    }
}
