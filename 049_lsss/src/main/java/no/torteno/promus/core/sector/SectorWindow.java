/*
 * Reads a ping's fan bounds from the EchoConfiguration in its setup: theta from the edges of the
 * first and last beam, phi from the lower and upper sector edges. Each pair is put in order, so
 * the min is never above the max whichever edge the configuration reports as larger. A ping with
 * no setup, or with no configuration in it, gets DEFAULT, whose four bounds are all 0. The getters
 * repeat the record's accessors under two naming schemes, so either naming reads the same values.
 */
package no.torteno.promus.core.sector;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.echo.EchoConfiguration;

/**
 * The angles (radians) a ping's fan spans, from the sonar's configuration: theta across the fan
 * (the outer edges of its first and last beam), phi off the vertical (the outer edges of its first
 * and last row).
 */
public record SectorWindow(double thetaMin, double thetaMax, double phiMin, double phiMax) {

    /** No window, for a ping without the sonar's configuration. */
    public static final SectorWindow DEFAULT = new SectorWindow(0, 0, 0, 0);

    public static SectorWindow of(Ping ping) {
        // Checking the setup first keeps getComponent from being called on null.
        EchoConfiguration configuration = ping.getSetup() == null ? null
                : ping.getSetup().getComponent(EchoConfiguration.class);
        if (configuration == null) {
            return DEFAULT;
        }
        double lower = configuration.getLowerEdgeRad();
        double upper = configuration.getUpperEdgeRad();
        double phiA = configuration.getLowerSectorEdge();
        double phiB = configuration.getUpperSectorEdge();
        // Ordering the pairs makes the window work with either edge order: a lower edge of 0.5 and
        // an upper edge of -0.5 give thetaMin -0.5 and thetaMax 0.5.
        return new SectorWindow(Math.min(lower, upper), Math.max(lower, upper), Math.min(phiA, phiB), Math.max(phiA, phiB));
    }

    public double getThetaMin() {
        return thetaMin;
    }

    public double getThetaMax() {
        return thetaMax;
    }

    public double getPhiMin() {
        return phiMin;
    }

    public double getPhiMax() {
        return phiMax;
    }

    /** The same bounds as the shell overlay names them (min/max before the angle). */
    public double getMinTheta() {
        return thetaMin;
    }

    public double getMaxTheta() {
        return thetaMax;
    }

    public double getMinPhi() {
        return phiMin;
    }

    public double getMaxPhi() {
        return phiMax;
    }
}
