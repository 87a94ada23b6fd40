// Stand-in for the processing engine's ping index: one ping of a data file set, by its number, time and position.
package no.torteno.korona.data.ping;

import java.time.Instant;

import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.time.NtTime;

import org.jetbrains.annotations.Nullable;

/**
 * Pings are numbered from 0 in time order; indices compare by number.
 */
public class PingIndex implements Comparable<PingIndex> {
    private final int pingNumber;
    private final Instant instant;
    @Nullable
    private final GeoPoint geographicalPosition;
    private final double distance;

    public PingIndex(int pingNumber, Instant instant, @Nullable GeoPoint geographicalPosition) {
        this(pingNumber, instant, geographicalPosition, 0);
    }

    /**
     * @param distance the distance sailed at the ping, as {@link Ping#getDistance()} holds it
     */
    public PingIndex(int pingNumber, Instant instant, @Nullable GeoPoint geographicalPosition, double distance) {
        this.pingNumber = pingNumber;
        this.instant = instant;
        this.geographicalPosition = geographicalPosition;
        this.distance = distance;
    }

    public int getPingNumber() {
        return pingNumber;
    }

    /** The ping's number in its set, as {@link #getPingNumber} (the name ping grids and lookups use). */
    public int getIndex() {
        return pingNumber;
    }

    /** The ping's number in its set, as {@link #getPingNumber}. */
    public int getPingIndex() {
        return pingNumber;
    }

    /** The key a data selection finds the ping's source by: its number in its set. */
    public long getSourceKey() {
        return pingNumber;
    }

    public Instant getInstant() {
        return instant;
    }

    /** The ping's time in epoch milliseconds (the name the promus scatter store calls). */
    public long getTime() {
        return instant.toEpochMilli();
    }

    /**
     * The ping's time as an NT time, as the sonar's files stamp it.
     */
    public long getNtDate() {
        return NtTime.fromMillis(instant.toEpochMilli());
    }

    /**
     * Null when the ping has no position.
     */
    @Nullable
    public GeoPoint getGeographicalPosition() {
        return geographicalPosition;
    }

    /** The ping's position, as {@link #getGeographicalPosition}; null when it has none. */
    @Nullable
    public GeoPoint getPosition() {
        return geographicalPosition;
    }

    /** The ping's position, the origin of what is measured from it; null when it has none. */
    @Nullable
    public GeoPoint getOrigin() {
        return geographicalPosition;
    }

    public double getDistance() {
        return distance;
    }

    @Override
    public int compareTo(PingIndex other) {
        return Integer.compare(pingNumber, other.pingNumber);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PingIndex other && pingNumber == other.pingNumber && instant.equals(other.instant);
    }

    @Override
    public int hashCode() {
        return 31 * pingNumber + instant.hashCode();
    }

    @Override
    public String toString() {
        return "ping " + pingNumber + " at " + instant;
    }
}
