/*
 * Empty package-private class with no members or behavior.
 */
package no.privenix.seat.channelstats;

class PlaceholderMarker {

}
