// Stand-in for the desktop host's map shapes of a data file set: its pings' track on the map view, broken where a
// ping has no position.
package no.torteno.lsss.gui.layer.base;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.gui.map.MapModule;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.ui.path.PathSink;

import org.jetbrains.annotations.Nullable;

/**
 * The screen points of the pings' positions, in ping order; a ping is picked only where the set holds its data.
 */
public class TransducerShapes {
    /** How near (pixels) a point must be to a ping to pick it. */
    public static final double PICK_DISTANCE = 5;

    private final List<List<Point2D>> lines = new ArrayList<>();
    private final List<Ping> pings = new ArrayList<>();
    private final List<Point2D> points = new ArrayList<>();

    public TransducerShapes(MapModule view, DataFileSet set) {
        List<Point2D> line = new ArrayList<>();
        for (PingIndex index : set.getPingIndices()) {
            Ping ping = set.getPing(index);
            GeoPoint position = index.getGeographicalPosition();
            if (position == null) {
                if (!line.isEmpty())
                    lines.add(line);
                line = new ArrayList<>();
                continue;
            }
            Point2D point = view.getProjection().toScreen(position);
            line.add(point);
            if (ping != null) {
                pings.add(ping);
                points.add(point);
            }
        }
        if (!line.isEmpty())
            lines.add(line);
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    /** Hands each unbroken run of the track to the sink, ending each with {@link PathSink#finish}. */
    public void accept(PathSink sink) {
        for (List<Point2D> line : lines) {
            line.forEach(sink::lineTo);
            sink.finish();
        }
    }

    /** The ping nearest to the screen point, or null when none is within {@link #PICK_DISTANCE}. */
    @Nullable
    public Ping pick(Point2D point) {
        Ping nearest = null;
        double best = PICK_DISTANCE;
        for (int i = 0; i < points.size(); i++) {
            double distance = points.get(i).distance(point);
            if (distance <= best) {
                best = distance;
                nearest = pings.get(i);
            }
        }
        return nearest;
    }
}
