/*
 * Registers the feature with the host: it names the feature, reports its data type, decides
 * availability from the platform and a licence check, and creates the application object only when
 * the feature is available.
 */
package no.torteno.promus.lsss;

import java.io.File;

import no.torteno.lsss.LsssApplication;
import no.torteno.lsss.plugins.Feature;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.promus.core.types.PromusDataType;
import no.torteno.tools.Util;
import no.torteno.tools.gui.types.DataType;
import no.torteno.tools.parameters.Label;
import no.privenix.privenix.Licensing;

public class PromusFeatureService extends FeatureService {
    public static final Label featureInfo = new Label(
            "Promus", "PROMUS");

    public PromusFeatureService() {
        super( featureInfo );
    }

    @Override
    public DataType getFeatureKind() {
        return PromusDataType.TYPE;
    }

    /**
     * Requires both conditions to hold: Util must not report a Mac (or the file separator must
     * differ from '/'), and the licensing check for the feature key must pass.
     */
    @Override
    public boolean isAvailable() {
        return (!Util.isMac() || File.separatorChar != '/') && Licensing.isLicensed("PROMUS");
    }

    @Override
    public Feature createFeature( LsssApplication client ) {
        // Asking for an unavailable feature throws UnsupportedOperationException with no message
        // instead of returning null.
        if ( !isAvailable() )
            throw new UnsupportedOperationException();
        return new PromusApplication( this, client );
    }
}
