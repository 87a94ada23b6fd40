/*
 * An empty package-private class with no members or annotations.
 */
package no.torteno.prombe.lsss.view;

class PageMarker {
}
