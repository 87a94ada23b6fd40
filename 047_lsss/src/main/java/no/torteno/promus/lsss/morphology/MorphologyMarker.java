/*
 * Empty package-private class with no members and no behaviour.
 */
package no.torteno.promus.lsss.morphology;

class MorphologyMarker {
}
