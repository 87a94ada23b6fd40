/*
 * An empty package-private class with no members.
 */
package no.torteno.prombe.lsss.view.chart;

class LayerMarker {
}
