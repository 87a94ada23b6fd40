/*
 * Pairs a geographic position with an angle; both are set once and only read afterwards.
 */
package no.torteno.omni.model.data;

import no.torteno.tools.geo.GeoPoint;

/**
 * A geographic position seen in a ping, with the view's heading it is to be shown under.
 */
public final class PingPosition {

    private final GeoPoint position;
    private final double angle;

    public PingPosition(GeoPoint position, double angle) {
        this.position = position;
        this.angle = angle;
    }

    public GeoPoint getPosition() {
        return position;
    }

    public double getAngle() {
        return angle;
    }
}
