/*
 * Declares an empty package-private class with no fields or methods.
 */
package no.torteno.prombe.lsss.overlay;

class UnusedMarkerA {
}
