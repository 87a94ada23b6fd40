// Stand-in for the processing engine's ping mapping: the quantities a position along the pings is given in.
package no.torteno.korona.data.ping;

import java.time.Instant;

import org.jetbrains.annotations.Nullable;

public enum PingMapping {
    /**
     * The ping time, in epoch milliseconds.
     */
    TIME,
    /**
     * The ping number.
     */
    PINGS,
    /**
     * The distance sailed, as the ping index holds it.
     */
    DISTANCE;

    /**
     * The position of a ping index in this quantity.
     */
    public double positionOf(PingIndex ping) {
        switch (this) {
            case PINGS:
                return ping.getPingNumber();
            case DISTANCE:
                return ping.getDistance();
            default:
                return ping.getInstant().toEpochMilli();
        }
    }

    /**
     * From one ping to another in this quantity; 0 when there is no other (after the last ping).
     */
    public double lengthBetween(PingIndex from, @Nullable PingIndex to) {
        return to == null ? 0 : positionOf(to) - positionOf(from);
    }

    /**
     * From a range's first to its last ping in this quantity.
     */
    public double extent(PingRange range) {
        return lengthBetween(range.lower, range.upper);
    }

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
