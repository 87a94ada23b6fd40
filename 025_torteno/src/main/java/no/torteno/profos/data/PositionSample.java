/*
 * Holds the position, depth and heading of one sonar record. A null position is replaced by a new
 * GeoPoint, so getPosition never returns null.
 */
package no.torteno.profos.data;

import no.torteno.coords.transform.BeamMath;
import no.torteno.tools.geo.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class PositionSample {
    private final GeoPoint position;
    private double depth;
    private double heading;

    public PositionSample(@Nullable GeoPoint position, double depth, double heading) {
        this.position = position != null? position : new GeoPoint();
        this.depth = depth;
        this.heading = heading;
    }

    @Override
    public String toString() {
        return position.getY() + ", " + position.getX() + ", " + depth + ", " + heading;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public double resolveDepth(SonarEntry node, SonarCache cache) {
        // A NaN or zero depth is treated as unknown and replaced by what BeamMath.computeSpeed
        // returns for the entry. The result is stored, so later calls reuse it unless it is itself
        // NaN or zero.
        if (Double.isNaN(depth) || depth == 0) {
            depth = BeamMath.computeSpeed(node, cache);
        }
        return depth;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }
}
