/*
 * An empty package-private class with no members or behaviour.
 */
package no.torteno.prombe.lsss.schoolview;

class PlaceholderMarker {
}
