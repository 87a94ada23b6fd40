/*
 * Gives a ping's fan width across its beams, from the lower and upper edges in the setup's
 * EchoConfiguration. The two edges are put in order, and a ping with no setup or configuration
 * gets the zero-width DEFAULT.
 */
package no.torteno.promus.core.sonar;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.echo.EchoConfiguration;

/**
 * The angles (radians) the fan of a ping spans across its beams, from the sonar's configuration:
 * the outer edges of its first and last beam.
 */
public record BeamSector(double startAngle, double endAngle) {

    /** No sector, for a ping without the sonar's configuration. */
    public static final BeamSector DEFAULT = new BeamSector(0, 0);

    public static BeamSector of(Ping ping) {
        EchoConfiguration configuration = ping.getSetup() == null ? null
                : ping.getSetup().getComponent(EchoConfiguration.class);
        if (configuration == null) {
            return DEFAULT;
        }
        double lower = configuration.getLowerEdgeRad();
        double upper = configuration.getUpperEdgeRad();
        // The edges may come in either order, so an upper edge below the lower one still yields
        // startAngle <= endAngle.
        return new BeamSector(Math.min(lower, upper), Math.max(lower, upper));
    }

    public double getStartAngle() {
        return startAngle;
    }

    public double getEndAngle() {
        return endAngle;
    }
}
