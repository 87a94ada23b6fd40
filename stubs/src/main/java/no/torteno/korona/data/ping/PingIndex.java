// Stand-in for the processing engine's time slot: one ping of a ping map, by its index and time.
package no.torteno.korona.data.ping;

public record TimeSlot(int index, long time) {
}
