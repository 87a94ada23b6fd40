package no.torteno.sonar.data.ping.geometry;

import java.awt.geom.Point2D;

import no.torteno.profos.config.ProfosTransducerSettings;
import no.torteno.profos.model.Ping;
import no.torteno.tools.MathUtils;

/**
 * Where a point of a ping lies in the water.
 */
public final class Placement {

    private Placement() {
    }

    /**
     * The depth of a point of an omni ping: the transducer's depth, less the point's range times the slope of the
     * fan's tilt (degrees, negative downward; the engine keeps it as the sample data's gain).
     *
     * @param point relative to the ping's centre, in metres
     */
    public static double toGeodetic(Point2D point, Ping ping, ProfosTransducerSettings transducer) {
        double range = MathUtils.length(point.getX(), point.getY());
        return transducer.depthOffset.getFloat() - range * Math.tan(Math.toRadians(ping.getSample().getGain()));
    }
}
