// Stand-in for the processing engine's ping spacing: the sailed distance a ping stands for, used as its weight.
package no.torteno.korona.data.util;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;

public final class PingSpacing {
    private static final double METRES_PER_NAUTICAL_MILE = 1852;

    private PingSpacing() {
    }

    /**
     * Half the sailed distance in metres from the ping before to the ping after; at an end of the set the distance
     * to its one neighbour, and 0 for a set of one ping.
     */
    public static double of(DataFileSet set, PingIndex ping) {
        PingIndex before = set.previous(ping);
        PingIndex after = set.next(ping);
        PingIndex from = before == null ? ping : before;
        PingIndex to = after == null ? ping : after;
        double length = PingMapping.DISTANCE.lengthBetween(from, to) * METRES_PER_NAUTICAL_MILE;
        return before == null || after == null ? length : length / 2;
    }
}
