/*
 * Declares an empty package-private class, which has no members.
 */
package no.torteno.tools.error;

class ErrorReportUtil {
}
