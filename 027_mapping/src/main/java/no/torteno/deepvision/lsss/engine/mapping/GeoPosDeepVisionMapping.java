/*
 * Maps each deep-vision file's times to lsss ping indices. The constructor builds one ping-finder
 * lambda and hands it, with the lsss data set, to addTimes once per file in list order. The finder
 * takes a time, an optional geo position and the previously found lsss index.
 */
package no.torteno.deepvision.lsss.engine.mapping;

import java.time.Instant;
import java.util.List;

import no.torteno.deepvision.lsss.engine.data.DeepVisionFileInfo;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.range.Range2;

/**
 * Maps deep-vision times to lsss-times.
 */
final class GeoPosDeepVisionMapping extends DeepVisionMapping {

    /**
     * How far back in time the search for a ping starts when there is no previous ping.
     */
    private static final int SEARCH_CUTOFF = 300;

    GeoPosDeepVisionMapping(final List<DeepVisionFileInfo> deepVisionFileInfos,
                                    final DataFileSet lsssDataFileSet) {
        // Without a position, the ping is chosen by time alone; with one, the geo-closest ping is
        // taken from a time-bounded window.
        ClosestPingIndexFinder closestPingIndexFinder = (Instant deepVisionTime,
                                                         GeoPoint deepVisionGeoPos, PingIndex prevLsssIndex) -> {

            if (deepVisionGeoPos == null) {
                return lsssDataFileSet.getContainingPingIndex(
                    PingMapping.instantToTimeValue(deepVisionTime),
                    PingMapping.TIME
                );
            }

            // The total range's begin is treated as "no previous ping", so the window instead
            // starts at the ping closest to the time value minus SEARCH_CUTOFF.
            if (prevLsssIndex.equals(lsssDataFileSet.getTotalRange().begin())) {
                prevLsssIndex = lsssDataFileSet.getClosestPingIndex(
                        PingMapping.instantToTimeValue(deepVisionTime) - SEARCH_CUTOFF,
                        PingMapping.TIME);
            }

            // ofUnsorted lets the previous index lie on either side of the time-closest ping.
            PingRange pingRange = PingRange.ofUnsorted(prevLsssIndex,
                    lsssDataFileSet.getClosestPingIndex(
                    PingMapping.instantToTimeValue(deepVisionTime),
                    PingMapping.TIME)
            );
            // The geo match is restricted to pings inside the window, so a position revisited
            // elsewhere in the data cannot be picked.
            return DataUtils.geoPosToClosestPingIndex(deepVisionGeoPos,
                    lsssDataFileSet.getPingIndices((Range2) pingRange));
        };

        for (DeepVisionFileInfo deepVisionFileInfo : deepVisionFileInfos) {
            addTimes(lsssDataFileSet, deepVisionFileInfo, closestPingIndexFinder);
        }
    }

}
