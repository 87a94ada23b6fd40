/*
 * Projects the pings around a centre ping into 3D points, using one projector fixed to the ping
 * and navigator given at construction.
 */
package no.torteno.promus.lsss.clipping;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.source.PingSource;
import no.torteno.korona.util.projection.NavigatedPingProjector;
import no.torteno.korona.util.projection.PingProjector;
import no.torteno.tools.math.geometry.Vector3;

final class PingNeighbourhood {

    private final PingProjector projector;

    PingNeighbourhood(Ping ping, PingSource source) {
        projector = new NavigatedPingProjector(source.getNavigator(), ping);
    }

    /**
     * Walks ping numbers from centre minus radius to centre plus radius inclusive, so radius 2
     * around ping 100 tries 98 to 102; numbers the navigator cannot find are skipped, and a
     * negative radius yields an empty list.
     */
    final List<Vector3> sampleNeighbours(PingIndex center, PingSource source, int radius) {
        List<Vector3> points = new ArrayList<>();

        for (int offset = -radius; offset <= radius; offset++) {
            PingIndex neighbor = source.getNavigator().find(center.getPingNumber() + offset);
            if (neighbor == null) continue;
            points.add(projector.project(neighbor, 0f));
        }
        return points;
    }
}
