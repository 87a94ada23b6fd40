// Stand-in for the desktop host's ping track on the map: the screen points of a data set's pings that have a
// position, handed to path sinks and searched for the ping nearest a point.
package no.torteno.lsss.gui.map.layer;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.ui.path.PathSink;

import org.jetbrains.annotations.Nullable;

/**
 * The points are the map's projection of each ping's position, in ping order; pings without a position are left out.
 */
public class PingTrack {
    private final List<PingIndex> pings = new ArrayList<>();
    private final List<Point2D> points = new ArrayList<>();

    public PingTrack(MapModule view, DataFileSet data) {
        if (data.isEmpty()) {
            return;
        }
        for (PingIndex ping : data.getPingIndices()) {
            GeoPoint position = ping.getGeographicalPosition();
            if (position != null) {
                pings.add(ping);
                points.add(view.getProjection().toScreen(position));
            }
        }
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    /**
     * Hands every point to the sink, then finishes it.
     */
    public void setSink(PathSink sink) {
        setSinkFunction(ping -> sink);
    }

    /**
     * Hands each point to the sink chosen for its ping, then finishes every sink used.
     */
    public void setSinkFunction(Function<PingIndex, PathSink> sinks) {
        Set<PathSink> used = new LinkedHashSet<>();
        for (int i = 0; i < points.size(); i++) {
            PathSink sink = sinks.apply(pings.get(i));
            sink.lineTo(points.get(i));
            used.add(sink);
        }
        used.forEach(PathSink::finish);
    }

    /**
     * The ping whose point is nearest the screen point, or null when the track is empty.
     */
    @Nullable
    public PingIndex findNearest(Point2D screen) {
        PingIndex nearest = null;
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < points.size(); i++) {
            double distance = points.get(i).distanceSq(screen);
            if (distance < best) {
                best = distance;
                nearest = pings.get(i);
            }
        }
        return nearest;
    }
}
