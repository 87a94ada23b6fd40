/*
 * Datagram tagged CID0 that carries one track's poses keyed by time and exposes them as depth
 * entries. Its binary form is an int pose count followed, for each pose in ascending key order, by
 * the long key and the pose's own encoding. readPoints reads the same layout back.
 */
package no.torteno.promus.cluster;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.datagram.Datagram;
import no.torteno.korona.data.datagram.DatagramReader;
import no.torteno.promus.echo.PromusPlugin;
import no.torteno.promus.echo.Pose;
import no.torteno.promus.storage.depth.model.DepthEntry;
import no.torteno.promus.storage.depth.model.DepthRecord;

public class PointSeries extends Datagram implements DepthRecord {
    private NavigableMap<Long, Pose> points = new TreeMap<>();

    public PointSeries(long timeMillis, NavigableMap<Long, Pose> points) {
        super("CID0", timeMillis);
        // Keeps the caller's map itself, not a copy.
        this.points = points;
    }

    public PointSeries(long timeMillis, ByteBuffer buffer) {
        super("CID0", timeMillis);
        readPoints(buffer);
    }

    private void readPoints(ByteBuffer buffer) {
        this.points = new TreeMap<>();
        int size = buffer.getInt();
        for (int i = 0; i < size; i++) {
            long time = buffer.getLong();
            // Each pose that is read back takes this datagram's object id.
            Pose pose = new Pose(getObjectId(), buffer);
            this.points.put(time, pose);
        }
    }


    @Override
    public void writeTo(ByteBuffer buffer) {
        buffer.putInt(points.size());
        for (Map.Entry<Long, Pose> entry : this.points.entrySet()) {
            buffer.putLong(entry.getKey());
            entry.getValue().writeTo(buffer);
        }
    }

    public DatagramReader getReader() {
        return PromusPlugin.cidRecord;
    }

    public NavigableMap<Long, Pose> getPoints() {
        return this.points;
    }

    /** The poses by time, as depth map entries. */
    @Override
    public NavigableMap<Long, DepthEntry> getEntries() {
        return Collections.unmodifiableNavigableMap(points);
    }
}
