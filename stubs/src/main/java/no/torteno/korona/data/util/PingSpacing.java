// Stand-in for the processing engine's ping spacing: the sailed distance a ping stands for, used as its weight.
package no.torteno.korona.data.util;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;

public final class PingSpacing {
    private PingSpacing() {
    }

    /**
     * Half the distance (nautical miles) from the ping before to the ping after; at an end of the set the distance
     * to its one neighbour, and 0 for a set of one ping.
     */
    public static double of(DataFileSet set, PingIndex ping) {
        PingIndex before = set.previous(ping);
        PingIndex after = set.next(ping);
        PingIndex from = before == null ? ping : before;
        PingIndex to = after == null ? ping : after;
        double length = PingMapping.DISTANCE.lengthBetween(from, to);
        return before == null || after == null ? length : length / 2;
    }
}
