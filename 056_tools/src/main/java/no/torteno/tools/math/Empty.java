/*
 * An empty package-private class with no members or behavior.
 */
package no.torteno.tools.math;

class Empty {
}
