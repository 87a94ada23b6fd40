/*
 * Collects the time stamps of one camera file, each with an optional position. They are kept in a
 * TreeMap, so they come back in time order whatever order they were added in.
 */
package no.torteno.deepvision.lsss.engine.data;

import java.time.Instant;
import java.util.Collections;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

/**
 * The times of one DeepVision camera file, each with the position it was taken at when the file has one.
 */
public final class DeepVisionFileInfo {

    /**
     * Ordered by Instant. A time added twice keeps only the last position given.
     */
    private final NavigableMap<Instant, @Nullable GeoPoint> times = new TreeMap<>();

    /**
     * @param position null when the file holds no position for this time
     */
    public void addTime(Instant time, @Nullable GeoPoint position) {
        // put replaces any position already held for this exact time.
        times.put(time, position);
    }

    /**
     * The times in order, each with its position or null.
     */
    public NavigableMap<Instant, @Nullable GeoPoint> getTimes() {
        // A read-only view, not a copy, so later addTime calls show through it.
        return Collections.unmodifiableNavigableMap(times);
    }
}
