/*
 * Keeps one track's sensor offsets ordered by instant, giving the latest for matching and the full
 * history for a transform history datagram.
 */
package no.torteno.promus.tracking;

import java.time.Instant;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.promus.core.data.datagrams.SensorOffsetDatagram;
import no.torteno.promus.core.data.datagrams.TransformHistoryDatagram;

final class TimedSampleMap {
    private final NavigableMap<Instant, SensorOffsetDatagram> entries =
            new TreeMap<>();

    SensorOffsetDatagram getLatest() {
        // lastKey throws NoSuchElementException on an empty map.
        Instant lastKey = entries.lastKey();
        return entries.get(lastKey);
    }

    void add(SensorOffsetDatagram offset) {
        // An offset with the same instant replaces the earlier one, so size counts distinct
        // instants.
        entries.put(offset.getInstant(), offset);
    }

    int size() {
        return entries.size();
    }

    TransformHistoryDatagram viewAt(Instant instant) {
        return new TransformHistoryDatagram(instant, entries);
    }
}
