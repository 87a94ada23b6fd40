/*
 * Carries an int code and picks its message from it: code 3 gives "No dongle found", any other,
 * e.g. 9903, gives "Dongle error 9903".
 */
package no.torteno.tools.crypto;

/**
 * A call to the dongle failed. The code is the status answered by the dongle's key API, or one of the
 * library's own codes (99xx).
 */
@SuppressWarnings("serial")
class DongleException extends LicenseException {

    /**
     * Status of the key API when no dongle is attached.
     */
    static final int NOT_FOUND = 3;

    /**
     * The dongle attached is not the one the license in use was read from.
     */
    static final int OTHER_DONGLE = 9903;

    /**
     * The data stored on the dongle cannot be read.
     */
    static final int BAD_STORAGE = 9904;

    private final int code;

    DongleException(int code) {
        super(code == NOT_FOUND ? "No dongle found" : "Dongle error " + code);
        this.code = code;
    }

    int getCode() {
        return code;
    }

    /**
     * Only code 3 counts as not found; OTHER_DONGLE and BAD_STORAGE are raised by
     * DongleLicenseSource and DongleStore, not by the key API.
     */
    boolean isNotFound() {
        return code == NOT_FOUND;
    }
}
