/*
 * Declares a package-private class whose body has no members at all.
 */
package no.torteno.prombe.lsss.ping2;

class EmptyMarker {
}
