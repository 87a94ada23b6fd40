/*
 * An empty package-private class with no fields or methods.
 */
package no.torteno.tools;

class Stub {
}
