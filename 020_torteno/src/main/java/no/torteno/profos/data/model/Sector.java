package no.torteno.profos.data.model;

/**
 * The sonar sector a ping was recorded with.
 *
 * @param type           the sector (beam) type; 0 for omni
 * @param headingDegrees the sector's heading
 * @param tilt           the sector's tilt, in degrees
 * @param soundSpeed     in m/s
 * @param frequency      in Hz
 */
public record Sector(int type, float headingDegrees, float tilt, float soundSpeed, float frequency) {
}
