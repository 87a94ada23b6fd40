/*
 * Checked exception thrown when the given license key already matches the dongle payload.
 */
package no.torteno.tools.crypto;

@SuppressWarnings("serial")
class AlreadyAppliedException extends Exception {

}
