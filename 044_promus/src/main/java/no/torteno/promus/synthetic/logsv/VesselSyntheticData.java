package no.torteno.promus.synthetic.logsv;

import java.awt.geom.Point2D;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.KoronaUtils;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.Vec3;
import no.privenix.lsss.api.util.GeoPoint;

/**
 * The vessel moves only along x, using the distance given by getVesselDistance. The echoes form
 * boxes: one box for every other 200 m step in x, with 80 < y < 280 and 20 < z < 40.
 */
public final class VesselSyntheticData extends LogSvSyntheticData {

    @Override
    public GeoPoint getGeographicalPosition(long pingNumber) {
        final Point2D offset = vesselOffset(pingNumber);
        return Earth.getApproximateGeoPoint(REFERENCE_GEO_POS, offset);
    }

    private Point2D vesselOffset(long pingNumber) {
        // The distance is in nautical miles and is converted to metres.
        final double d = KoronaUtils.nmiToMeter(getVesselDistance(pingNumber));
        return new Point2D.Double(d, 0);
    }

    @Override
    public void defineSampleValues(final PowerData pingItem, PingIndex index) {
        Point2D offset = vesselOffset(index.getPingNumber());

        Vec3 v = templateItem.positionAt(1.0f, pingItem.getChannel());

        // A heading of 90 degrees, where the parent class uses 180.
        Matrix3 heading = Matrix3.createRotation(90, new Vec3(0, 0, 1));

        Vec3 normal = heading.multiply(v);

        final int size = 2000;

        final float[] logSv = new float[size];
        for (int i = 0; i < logSv.length; i++) {
            double r = pingItem.getSampleRange(i);
            double x = offset.getX() + r * normal.x();
            double y = offset.getY() + r * normal.y();
            // Depth is measured downward from the transducer depth.
            double z = pingItem.getTransducerDepth() - r * normal.z();
            // A negative odd cell index gives -1 here, not 1, so only even cells show echoes.
            boolean showEcho = Math.round(x / 200) % 2 == 0 && y > 80 && y < 280 && z > 20 && z < 40;
            // Outside the boxes the value is -120, lower than the parent's fallback values.
            logSv[i] = showEcho ? -40 : -120;
        }
        pingItem.setLogSv(logSv);
    }

}
