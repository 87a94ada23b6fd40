/*
 * Base for license providers. It holds the license obtained at creation, and subclasses revalidate
 * on demand.
 */
package no.torteno.tools.crypto;

abstract class LicenseSource {

    private final License license;

    LicenseSource(License license) {
        this.license = license;
    }

    License getLicense() {
        return license;
    }

    abstract void validate(LicenseMode licenseMode) throws LicenseException;
}
