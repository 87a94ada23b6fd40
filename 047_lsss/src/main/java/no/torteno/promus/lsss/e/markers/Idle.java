/*
 * Declares an empty package-private class with no fields or methods.
 */
package no.torteno.promus.lsss.e.markers;

class Idle {
}
