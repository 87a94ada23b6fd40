/*
 * Collects a track's poses in a sorted map keyed by object id, so the latest pose is the one with
 * the highest id.
 */
package no.torteno.promus.cluster;

import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.promus.echo.Pose;

public class PointTrack {

    private final NavigableMap<Long, Pose> points = new TreeMap<>();

    /**
     * Throws NoSuchElementException on an empty track; processFrame always creates a track with
     * one pose.
     */
    public Pose getLatest() {
        Long lastKey = points.lastKey();
        return points.get(lastKey);
    }

    public void addPoint(Pose pose) {
        this.points.put(pose.getObjectId(), pose);
    }

    public int getCount() {
        return points.size();
    }

    /**
     * Passes the live map, so poses added later would also appear in the series.
     */
    public PointSeries createSeries(long timeMillis) {
        return new PointSeries(timeMillis, points);
    }
}
