/*
 * Describes the trawl feature to the host. It supplies a name key, an icon and a license check,
 * and it builds the plugin for a session. createPlugin calls isAvailable first and throws instead
 * of building a TrawlPlugin when the TRAWL license check fails.
 */
package no.privenix.trawl;

import no.torteno.lsss.Session;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.lsss.plugins.Plugin;
import no.torteno.tools.params.NameKey;
import no.torteno.tools.ui.icons.IconResource;
import no.privenix.privenix.LicenseChecker;
import no.privenix.trawl.codec.IconResources;

/**
 * Trawl plugin descriptor.
 */
public final class TrawlFeatureService extends FeatureService {

    public TrawlFeatureService() {
        super(new NameKey("Trawl"));
    }

    @Override
    public IconResource getFileFormat() {
        return IconResources.trawlIcon;
    }

    @Override
    public boolean isAvailable() {
        return LicenseChecker.isLicensed("TRAWL");
    }

    @Override
    public Plugin createPlugin(Session session) {
        if (!isAvailable()) {
            throw new UnsupportedOperationException();
        }
        return new TrawlPlugin(this, session);
    }
}
