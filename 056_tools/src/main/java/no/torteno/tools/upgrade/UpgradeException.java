/*
 * Unchecked exception for upgrade failures that carries a message, a cause, or both.
 */
package no.torteno.tools.upgrade;

public class UpgradeException extends RuntimeException {

    public UpgradeException(String error) {
        super(error);
    }

    public UpgradeException(String error, Throwable cause) {
        super(error, cause);
    }

    public UpgradeException(Throwable cause) {
        super(cause);
    }
}
