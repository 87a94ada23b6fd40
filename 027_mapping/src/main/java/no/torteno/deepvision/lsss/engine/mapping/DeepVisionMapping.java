/*
 * Base for mapping camera times onto ping indices. addTimes walks one file's times in order and
 * asks the given finder for each. It records every hit in an insertion-ordered map and passes each
 * hit to the next search as its starting point. A subclass supplies the finder; getPingIndices
 * returns what has been gathered.
 */
package no.torteno.deepvision.lsss.engine.mapping;

import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import no.torteno.deepvision.lsss.engine.data.DeepVisionFileInfo;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

/**
 * Maps the times of DeepVision files onto the pings of a data file set. Subclasses choose how a ping is
 * found for one time.
 */
abstract class DeepVisionMapping {

    /**
     * Finds the ping of one DeepVision time.
     */
    @FunctionalInterface
    interface ClosestPingIndexFinder {
        /**
         * @param deepVisionTime   the DeepVision time
         * @param deepVisionGeoPos its position, or null when it has none
         * @param prevLsssIndex    the ping of the file's previous time; before the first, the data file set's
         *                         first ping
         * @return the ping, or null when none is found
         */
        @Nullable
        PingIndex find(Instant deepVisionTime, @Nullable GeoPoint deepVisionGeoPos, PingIndex prevLsssIndex);
    }

    /**
     * A LinkedHashMap keeps the order of addition. A time added again from another file replaces
     * its ping but keeps its first place.
     */
    private final Map<Instant, PingIndex> pingIndices = new LinkedHashMap<>();

    /**
     * Adds each time of the file, in time order, with the ping the finder gives; times with none are left out.
     */
    void addTimes(DataFileSet dataFileSet, DeepVisionFileInfo fileInfo, ClosestPingIndexFinder finder) {
        // The first search starts at the beginning of the file set's whole range.
        PingIndex previous = dataFileSet.getTotalRange().begin();
        for (Map.Entry<Instant, @Nullable GeoPoint> time : fileInfo.getTimes().entrySet()) {
            // Keys come in ascending time order from the file's TreeMap, so each search starts
            // from the hit of an earlier time.
            PingIndex index = finder.find(time.getKey(), time.getValue(), previous);
            // A miss leaves previous unchanged, so the next time searches from the last hit. In
            // the test, times at 1000, 1270, 1500 and 1800 ms give 8, 12, 13 and 13.
            if (index != null) {
                pingIndices.put(time.getKey(), index);
                previous = index;
            }
        }
    }

    /**
     * Each DeepVision time with its ping, in the order they were added.
     */
    public Map<Instant, PingIndex> getPingIndices() {
        // A read-only view; mappings added later show through it.
        return Collections.unmodifiableMap(pingIndices);
    }
}
