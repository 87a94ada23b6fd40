// Example: the DeepVision plug-in's part (the plug-in is not here) around its position mapping (027): a short track
// of pings in the engine stand-in, a DeepVision file's times, some with a position, and the ping of each time.
package no.torteno.deepvision.lsss.engine.mapping;

import java.time.Instant;
import java.util.List;
import java.util.Map;

import no.torteno.deepvision.lsss.engine.data.DeepVisionFileInfo;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.geo.GeoPoint;

public final class DeepVisionMappingExample {

    static final Instant START = Instant.parse("2026-06-01T12:00:00Z");

    private DeepVisionMappingExample() {
    }

    /**
     * Twenty pings 100 ms apart from {@link #START}, the vessel heading north along 5 E from 60 N, 1e-4 degrees a
     * ping.
     */
    static DataFileSet track() {
        long[] times = new long[20];
        GeoPoint[] positions = new GeoPoint[times.length];
        for (int i = 0; i < times.length; i++) {
            times[i] = START.toEpochMilli() + i * 100L;
            positions[i] = trackPosition(i);
        }
        return new DataFileSet(times, positions, 0);
    }

    static GeoPoint trackPosition(int ping) {
        return new GeoPoint(5.0, 60.0 + ping * 1e-4);
    }

    public static void main(String[] args) {
        DataFileSet pings = track();
        // The camera is towed behind the vessel: its positions are those of earlier pings.
        DeepVisionFileInfo file = new DeepVisionFileInfo();
        file.addTime(START.plusMillis(1000), trackPosition(8));
        file.addTime(START.plusMillis(1270), null);
        file.addTime(START.plusMillis(1500), trackPosition(13));
        file.addTime(START.plusMillis(1800), trackPosition(2));

        Map<Instant, PingIndex> mapped = new GeoPosDeepVisionMapping(List.of(file), pings).getPingIndices();
        file.getTimes().forEach((time, position) -> System.out.println(time
                + (position == null ? " (no position)" : " at " + position.getLatitude() + " N " + position.getLongitude() + " E")
                + " -> " + mapped.get(time)));
    }
}
