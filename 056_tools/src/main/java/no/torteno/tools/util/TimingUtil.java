/*
 * Declares an empty package-private class, which has no members.
 */
package no.torteno.tools.util;

class TimingUtil {
}
