package no.torteno.promus.cluster;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.record.Record;
import no.torteno.korona.data.record.RecordType;
import no.torteno.promus.echo.PromusPlugin;
import no.torteno.promus.echo.Pose;

public class PointSeries extends Record {
    private NavigableMap<Long, Pose> points = new TreeMap<>();

    /**
     * The map is kept as given, not copied, so later changes by the caller show here.
     */
    public PointSeries(long timeMillis, NavigableMap<Long, Pose> points) {
        super(timeMillis);
        this.points = points;
    }

    public PointSeries(long timeMillis, ByteBuffer buffer) {
        super(timeMillis);
        readPoints(buffer);
    }

    /**
     * Layout is an int count, then per point a long key and the pose encoding; writeContent must
     * use the same order.
     */
    private void readPoints(ByteBuffer buffer) {
        this.points = new TreeMap<>();
        int size = buffer.getInt();
        for (int i = 0; i < size; i++) {
            long time = buffer.getLong();
            // Every pose is built with this record's time; the per-point time is kept as the map
            // key.
            Pose pose = new Pose(getTime(), buffer);
            this.points.put(time, pose);
        }
    }


    @Override
    protected void writeContent(ByteBuffer buffer) {
        buffer.putInt(points.size());
        for (Map.Entry<Long, Pose> entry : this.points.entrySet()) {
            buffer.putLong(entry.getKey());
            entry.getValue().write(buffer);
        }
    }

    @Override
    public RecordType getType() {
        return PromusPlugin.cidRecord;
    }

    public NavigableMap<Long, Pose> getPoints() {
        return this.points;
    }
}
