// Stand-in for the processing engine's ping info: one ping of a data set, by its time, index, sailed distance and
// position, as the set's index lists it before the ping's data is read.
package no.torteno.korona.data.ping;

import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

/**
 * Time in epoch milliseconds, distance in nautical miles; infos compare by time, then index.
 */
public class DataMetadata implements Comparable<DataMetadata> {
    private final long time;
    private final long index;
    private final double distance;
    @Nullable
    private GeoPoint position;

    public DataMetadata(long time, long index, double distance, @Nullable GeoPoint position) {
        this.time = time;
        this.index = index;
        this.distance = distance;
        this.position = position;
    }

    public long getTime() {
        return time;
    }

    public long getDateTime() {
        return time;
    }

    public long getIndex() {
        return index;
    }

    /** The ping's sequence number: its index. */
    public long getSequence() {
        return index;
    }

    /** The ping's id in its data set: its index. */
    public long getPingId() {
        return index;
    }

    public double getDistance() {
        return distance;
    }

    @Nullable
    public GeoPoint getPosition() {
        return position;
    }

    /** The position the ping starts at; null when not known. */
    @Nullable
    public GeoPoint getStartPosition() {
        return position;
    }

    public void setPosition(@Nullable GeoPoint position) {
        this.position = position;
    }

    @Override
    public int compareTo(DataMetadata other) {
        int byTime = Long.compare(time, other.time);
        return byTime != 0 ? byTime : Long.compare(index, other.index);
    }

    @Override
    public String toString() {
        return index + " at " + java.time.Instant.ofEpochMilli(time);
    }
}
