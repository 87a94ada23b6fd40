// Stand-in for the processing engine's ping item: an item reported with a whole ping (not one channel) that modules
// making new channels hand on to their output unchanged.
package no.torteno.korona.computation.items;

public interface PingItem {
}
