/*
 * Reports whether a named feature flag is enabled by handing it to LicenseManager.hasFeature and
 * returning that result unchanged.
 */
package no.privenix.privenix.api;

import no.privenix.privenix.LicenseManager;

public final class Adm {
    private Adm() {}

    public static boolean ok(String featureFlag) {
        return LicenseManager.hasFeature(featureFlag);
    }
}
