/*
 * Describes the PROMUS feature to the plugin host: the name it registers under, the file schema it
 * reports, the licence test that decides whether it is offered, and a factory that builds a
 * PromusPlugin for a host context.
 */
package no.torteno.promus.lsss;

import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.promus.core.modes.PromusMode;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.swing.files.FileType;

public class PromusFeature extends FeatureService {

    public static final ParameterName featureName = new ParameterName("Promus", "PROMUS");

    public PromusFeature() {
        super(featureName);
    }

    @Override
    public FileType getSchema() {
        return PromusMode.DEFAULT;
    }

    @Override
    public boolean supports(License features) {
        // Compatibility is decided only by the licence's feature 10.
        return features.allowsId(10);
    }

    @Override
    public Plugin createPlugin(no.torteno.lsss.LsssContext core) {
        // A new plugin is built on every call; nothing is cached here.
        return new PromusPlugin(this, core);
    }

}
