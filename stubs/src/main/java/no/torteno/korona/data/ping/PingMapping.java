// Stand-in for the processing engine's ping coordinates: the quantities a position along the pings is given in.
package no.torteno.korona.data.ping;

public enum PingCoordinate {
    /**
     * The ping time, in epoch milliseconds.
     */
    TIME;

    /**
     * The {@link #TIME} coordinate of a time in epoch milliseconds.
     */
    public static double ofTime(long epochMillis) {
        return epochMillis;
    }
}
