/*
 * Model data source whose vessel moves along the x axis from ORIGIN. Its distance comes from
 * getVesselDistance, scaled from nautical miles to meters. Each channel gets 2000 samples along
 * its beam direction, rotated 90° about the vertical, with −40 inside a striped box region and
 * −120 elsewhere.
 */
package no.torteno.promus.synthetic.logsv;

import java.awt.geom.Point2D;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.acoustic.echogram.ChannelData;
import no.torteno.promus.function.ModelDataSource;
import no.torteno.tools.geo.GeoMath;
import no.torteno.tools.geo.GeoPoint;
import no.torteno.tools.math.geometry.Rotation;
import no.torteno.tools.math.geometry.Vector3;

public final class VesselSyntheticData extends ModelDataSource {

    @Override
    public GeoPoint getGeographicalPosition(long pingNumber) {
        final Point2D offset = vesselOffset(pingNumber);
        return GeoMath.getApproximateGeoPoint(ORIGIN, offset);
    }

    private Point2D vesselOffset(long pingNumber) {
        final double d = getVesselDistance(pingNumber) * 1852;
        return new Point2D.Double(d, 0);
    }

    @Override
    protected void fillEchoes(final ChannelData pingItem, Ping ping) {
        Point2D offset = vesselOffset(ping.getPingNumber());

        Vector3 v = getModel().getSectorPoint(1.0f, pingItem.getChannel());

        Rotation heading = Rotation.fromAxisAngle(90, new Vector3(0, 0, 1));

        Vector3 normal = heading.rotate(v);

        final int size = 2000;

        final float[] logSv = new float[size];
        for (int i = 0; i < logSv.length; i++) {
            double r = pingItem.getRangeAt(i);
            double x = offset.getX() + r * normal.x;
            double y = offset.getY() + r * normal.y;
            double z = pingItem.getTransducerDepth() - r * normal.z;
            // Echoes need an even rounded x/200, so 200-meter strips alternate: x = 450 rounds to
            // 2 and shows, while x = 150 rounds to 1 and does not. They also need y between 80 and
            // 280 and z between 20 and 40, where z is transducer depth minus the vertical beam
            // component.
            boolean showEcho = Math.round(x / 200) % 2 == 0 && y > 80 && y < 280 && z > 20 && z < 40;
            logSv[i] = showEcho ? -40 : -120;
        }
        pingItem.setSv(logSv);
    }

}
