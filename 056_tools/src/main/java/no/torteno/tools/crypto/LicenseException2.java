package no.torteno.tools.crypto;

/**
 * The license key cannot be applied to the dongle.
 */
@SuppressWarnings("serial")
class LicenseException2 extends Exception {

    /**
     * The message describes why the key could not be applied.
     */
    LicenseException2(String message) {
        super(message);
    }

}
