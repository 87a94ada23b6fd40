/*
 * A checked exception with package-private constructors: only the license package creates it,
 * while any caller can catch it.
 */
package no.torteno.tools.crypto;

/**
 * No valid license could be obtained or the license in use is no longer valid.
 */
@SuppressWarnings("serial")
public class LicenseException extends Exception {

    /**
     * A license problem that is not described further.
     */
    LicenseException() {
    }

    /**
     * The message describes the problem to the user.
     */
    LicenseException(String message) {
        super(message);
    }

}
