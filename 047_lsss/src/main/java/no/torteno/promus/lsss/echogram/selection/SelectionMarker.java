/*
 * Empty package-private class that declares no fields or methods.
 */
package no.torteno.promus.lsss.echogram.selection;

class SelectionMarker {
}
