// Stand-in for the processing engine's data helpers: the ping nearest to a position.
package no.torteno.korona.data.util;

import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.geo.GeoPoint;

import org.jetbrains.annotations.Nullable;

public final class DataUtils {

    private DataUtils() {
    }

    /**
     * The ping whose position is nearest to the given one (the first of equally near), by the distance on a sphere;
     * pings without a position are passed over. Null when none has a position.
     */
    @Nullable
    public static PingIndex geoPosToClosestPingIndex(GeoPoint position, List<PingIndex> pings) {
        PingIndex closest = null;
        double closestDistance = Double.POSITIVE_INFINITY;
        for (PingIndex ping : pings) {
            GeoPoint p = ping.getGeographicalPosition();
            if (p == null) {
                continue;
            }
            double distance = angle(position, p);
            if (distance < closestDistance) {
                closest = ping;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * The angle in radians between two positions seen from the earth's centre (haversine).
     */
    private static double angle(GeoPoint a, GeoPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
                * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(h));
    }
}
