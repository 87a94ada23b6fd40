package no.privenix.privenix;

import no.torteno.tools.form.Labeled;

enum LicenseAction implements Labeled {
    DOWNLOAD_NEW,
    UPDATE,
    REMOVE;

    @Override
    public String label() {
        // These labels become the action button text in LicenseDialog.
        return switch (this) {
            case REMOVE -> "Remove license";
            case UPDATE -> "Update current license";
            case DOWNLOAD_NEW -> "Download new license";
        };
    }

}
