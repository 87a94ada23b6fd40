// Stand-in for the processing engine's ping mapping: the quantities a position along the pings is given in.
package no.torteno.korona.data.ping;

import java.time.Instant;

public enum PingMapping {
    /**
     * The ping time, in epoch milliseconds.
     */
    TIME;

    /**
     * The {@link #TIME} value of a time in epoch milliseconds.
     */
    public static double ofTime(long epochMillis) {
        return epochMillis;
    }

    /**
     * The {@link #TIME} value of an instant.
     */
    public static double instantToTimeValue(Instant time) {
        return time.toEpochMilli();
    }
}
