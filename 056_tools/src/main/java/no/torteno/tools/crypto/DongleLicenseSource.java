/*
 * Binds a license to a dongle id: the constructor reads the license, rejects one whose serial
 * differs, then checks it; validate repeats the id comparison and the whole read and check against
 * the dongle attached now.
 */
package no.torteno.tools.crypto;

/**
 * The license stored on a dongle. It stays valid while that dongle is attached, the license is valid for the
 * program and the system clock does not go backwards.
 */
class DongleLicenseSource extends LicenseSource {

    private final long dongleId;

    DongleLicenseSource(long dongleId) throws LicenseException {
        // readLicense runs before the superclass is built, so a mismatching license fails
        // construction and no source exists for it.
        super(readLicense(dongleId));
        this.dongleId = dongleId;
        check(getLicense());
    }

    /**
     * Reads the license from the dongle with the given id.
     *
     * @throws LicenseException if the dongle holds no license, or one for another dongle
     */
    static License readLicense(long dongleId) throws LicenseException {
        License license = License.readFromDongle();
        if (license.getSerial() != dongleId)
            throw new LicenseException("The license is not valid for dongle #" + dongleId);
        return license;
    }

    @Override
    void validate(LicenseMode licenseMode) throws LicenseException {
        if (Dongle.readId() != dongleId)
            throw new DongleException(DongleException.OTHER_DONGLE);
        check(readLicense(dongleId));
    }

    private void check(License license) throws LicenseException {
        LicenseManager.getInstance().checkLicense(license);
        // Each check builds a fresh DongleStore from storage read now, so the clock check sees the
        // dongle's current properties.
        new ClockGuard(new DongleStore(dongleId, Dongle.readStorage())).checkClock(license);
    }
}
