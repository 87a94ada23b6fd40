/*
 * Feature service for the plugin: it registers under the id "Prombe", reports the report file
 * types as its schema, builds a new PrombeApp for each context passed to createPlugin, and is
 * supported only when the license allows id 14.
 */
package no.torteno.prombe.lsss;

import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.prombe.core.files.PrombeFileTypes;
import no.torteno.tools.crypto.License;
import no.torteno.tools.param.ParameterName;
import no.torteno.tools.swing.files.FileType;

/**
 * The PROMBE feature. Used to create the PROMBE plugin.
 *
 */
public class PrombeFeatureService extends FeatureService {

    public static final ParameterName featureInfo = new ParameterName(
            "Prombe",
            "PROMBE");

    public PrombeFeatureService() {
        super(featureInfo);
    }

    @Override
    public FileType getSchema() {
        return PrombeFileTypes.ReportTypes;
    }

    @Override
    public Plugin createPlugin(no.torteno.lsss.LsssContext sender) {
        return new PrombeApp(this, sender);
    }

    @Override
    public boolean supports(License cap) {
        return cap.allowsId(14);
    }

}
