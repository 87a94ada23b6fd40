/*
 * Tells validate whether a check is periodic or user-driven.
 */
package no.torteno.tools.crypto;

enum LicenseMode {
    BACKGROUND,
    INTERACTIVE
}
