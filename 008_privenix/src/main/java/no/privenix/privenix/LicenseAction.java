/*
 * Names the three license actions that the license dialog offers, each with a user-facing text
 * from describe.
 */
package no.privenix.privenix;

import no.torteno.tools.param.Describable;

enum LicenseAction implements Describable {
    DOWNLOAD_NEW,
    UPDATE,
    REMOVE;

    @Override
    public String describe() {
        // The switch has no default, so a constant added without a case here stops compilation.
        return switch (this) {
            case REMOVE -> "Remove license";
            case UPDATE -> "Update current license";
            case DOWNLOAD_NEW -> "Download new license";
        };
    }

}
